/*
 * Builds the nested-map character tree that SensitiveWordFilter walks, from a word list read line
 * by line as UTF-8. loadSensitiveWord reads the words into a set, then inserts each one and
 * returns the finished root map. The list comes from the bundled asset when the requested version
 * equals SensitiveWordUtil.CUR_ASSETS_VER, and from the file at the given path otherwise.
 */
package com.weltaria.common.sensitiveword;

import com.weltaria.common.UserAppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SensitiveWordInit {

    private String ENCODING = "UTF-8";    //字符编码
    public HashMap sensitiveWordMap;

    public SensitiveWordInit(){
        super();
    }

    /**
     * 初始化
     * @return
     */
    @SuppressWarnings("rawtypes")
    public Map loadSensitiveWord(String ver, String rootpath){
        try {
            //读取敏感词库
            Set<String> keyWordSet =  readSensitiveWordFile(ver,rootpath);
            //将敏感词库加入到HashMap中
            addSensitiveWordToHashMap(keyWordSet);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Null when reading or building threw before the root was assigned; SensitiveWordFilter
        // then keeps its previous tree.
        return sensitiveWordMap;
    }


    /**
     * 将敏感词库加入到HashMap中
     * @param keyWordSet  敏感词库
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void addSensitiveWordToHashMap(Set<String> keyWordSet) {
        // The root holds at most one entry per word, so this capacity covers the top level.
        sensitiveWordMap = new HashMap(keyWordSet.size());     //初始化敏感词容器，减少扩容操作
        String key = null;
        Map nowMap = null;
        Map<String, String> newWorMap = null;
        //迭代keyWordSet
        Iterator<String> iterator = keyWordSet.iterator();
        while(iterator.hasNext()){
            key = iterator.next();    //关键字
            nowMap = sensitiveWordMap;
            for(int i = 0 ; i < key.length() ; i++){
                char keyChar = key.charAt(i);       //转换成char型
                // Children are keyed by the boxed Character, while the "isEnd" flag sits in the
                // same map under a String key, so the two never collide.
                Object wordMap = nowMap.get(keyChar);       //获取

                if(wordMap != null){      //如果存在该key，直接赋值
                    nowMap = (Map) wordMap;
                }
                else{     //不存在则，则构建一个map，同时将isEnd设置为0，因为他不是最后一个
                    newWorMap = new HashMap<String,String>();
                    newWorMap.put("isEnd", "0");     //不是最后一个
                    nowMap.put(keyChar, newWorMap);
                    nowMap = newWorMap;
                }

                // Marks the end even on an existing node, so adding "ab" after "abc" turns the b
                // node's "0" into "1", giving root{a:{isEnd:0,b:{isEnd:1,c:{isEnd:1}}}}.
                if(i == key.length() - 1){
                    nowMap.put("isEnd", "1");    //最后一个
                }
            }
        }
    }

    /**
     * 读取敏感词库中的内容，将内容添加到set集合中
     * @return
     * @throws Exception
     */
    private Set<String> readSensitiveWordFile(String ver,String path) throws Exception{
        Set<String> set = null;

        //text文件的输入流
        InputStreamReader txtFileInputStream = null;
        try {
            if(SensitiveWordUtil.CUR_ASSETS_VER.equals(ver)){
                InputStream files = UserAppHelper.curApp().getAssets().open(SensitiveWordUtil.FIEL_NAME_ASSETS);
                txtFileInputStream = new InputStreamReader(files, ENCODING);
            }else{
                File file = new File(path);
                txtFileInputStream = new InputStreamReader(new FileInputStream(file), ENCODING);
            }

            set = new HashSet<String>();
            BufferedReader bufferedReader = new BufferedReader(txtFileInputStream);
            String txtLine = null;
            while((txtLine = bufferedReader.readLine()) != null){
                // Lines are trimmed and blank ones dropped; the set merges duplicate words.
                if (!"".equals(txtLine.trim())) {
                    set.add(txtLine.trim());     //添加到set中
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // When opening failed, the reader is still null here and close throws, so
            // loadSensitiveWord returns null rather than an empty tree.
            txtFileInputStream.close();
        }

        return set;
    }



}
