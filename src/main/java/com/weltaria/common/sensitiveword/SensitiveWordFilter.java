/*
 * Finds, lists and masks sensitive words in text by walking a character tree built by
 * SensitiveWordInit. loadSensitiveWord must run before the check methods, and it swaps in a new
 * tree only when loading succeeds. getSensitiveWord and isContaintSensitiveWord call
 * CheckSensitiveWord at each start position, and replaceSensitiveWord masks every word that
 * getSensitiveWord found. Matches shorter than two characters are ignored.
 */
package com.weltaria.common.sensitiveword;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SensitiveWordFilter {
    /**
     * Nested maps: each character key leads to a child map, and that child's "isEnd" entry holds
     * "1" when a word ends there.
     */
    @SuppressWarnings("rawtypes")
    private Map sensitiveWordMap = null;
    /**
     * 最小匹配规则
     */
    public static int minMatchTYpe = 1;

    /**
     * 最大匹配规则
     */
    public static int maxMatchType = 2;
    /**
     * 读取敏感词库加载进内存
     */
    @SuppressWarnings("rawtypes")
    public void  loadSensitiveWord(String ver,String path) {
        SensitiveWordUtil.log("开始加载词库，构建匹配树 ver:" + ver + " path:" + path);
        // A failed load (null) keeps the previous tree; with no tree yet getSensitiveWord returns
        // an empty set.
        Map newMap = new SensitiveWordInit().loadSensitiveWord(ver, path);
        if (newMap != null) {
            sensitiveWordMap = newMap;
            SensitiveWordUtil.log("加载词库结束 匹配树大小：" + sensitiveWordMap.size());
        }
    }

    /**
     * 重新加载词库
     */
    public void reLoadSensitiveWord(String ver,String path){
        // Version "1.0" is never reloaded; every other version goes through loadSensitiveWord.
        if("1.0".equals(ver))
            return;
        SensitiveWordUtil.log("更新词库路径：" + path);
        loadSensitiveWord(ver, path);
    }

    /**
     * 判断文字是否包含敏感字符
     * @param txt 文字
     * @param matchType  匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return 若包含返回true，否则返回false
     */
    @SuppressWarnings({ "rawtypes" })
    public boolean isContaintSensitiveWord(String txt,int matchType){
        boolean flag = false;
        // Scanning continues after a hit, so every start position is checked even once the answer
        // is already true.
        for(int i = 0 ; i < txt.length() ; i++){
            int matchFlag = this.CheckSensitiveWord(txt, i, matchType); //判断是否包含敏感字符
            if(matchFlag > 0){ //大于0表示包含敏感词
                flag = true;
            }
        }
        return flag;
    }


    /**
     * 获取文字中的敏感词
     * @param txt 文字
     * @param matchType 匹配规则&nbsp;1：最小匹配规则，2：最大匹配规则
     * @return
     */
    @SuppressWarnings({ "rawtypes" })
    public Set<String> getSensitiveWord(String txt , int matchType){
        Set<String> sensitiveWordList = new HashSet<>();
        if(sensitiveWordMap != null) {
            for (int i = 0; i < txt.length(); i++) {
                int length = this.CheckSensitiveWord(txt, i, matchType);    //判断是否包含敏感字符
                if (length > 0) {    //存在,加入list中
                    sensitiveWordList.add(txt.substring(i, i + length));
                    // Skips past the matched word: with "ab" listed, "abab" matches at index 0,
                    // the next check starts at index 2, and the second "ab" merges into the same
                    // set entry.
                    i = i + length - 1;    //减1的原因，是因为for会自增
                }
            }
        }

        return sensitiveWordList;
    }

    /**
     * 替换敏感字字符
     * @param txt
     * @param matchType
     * @param replaceChar 替换字符
     * @return
     */
    public String replaceSensitiveWord(String txt,int matchType,String replaceChar){
        String resultTxt = txt;
        Set<String> set = getSensitiveWord(txt, matchType);     //获取所有的敏感词
        Iterator<String> iterator = set.iterator();
        String word = null;
        String replaceString = null;
        while (iterator.hasNext()) {
            word = iterator.next();
            replaceString = getReplaceChars(replaceChar, word.length());
            // String.replace masks every occurrence, so each distinct word needs only one pass;
            // e.g. "ab" with "*" turns "xabab" into "x****".
            resultTxt = resultTxt.replace(word, replaceString);
        }

        return resultTxt;
    }


    /**
     * 获取替换字符串
     * @param replaceChar
     * @param length
     * @return
     */
    private String getReplaceChars(String replaceChar,int length){
        String resultReplace = replaceChar;
        // Repeats replaceChar length times, e.g. "*" and 3 give "***"; a length below 2 still
        // returns one copy.
        for(int i = 1 ; i < length ; i++){
            resultReplace += replaceChar;
        }

        return resultReplace;
    }

    /**
     * 检查文字中是否包含敏感字符，检查规则如下：<br>
     * @param txt
     * @param beginIndex
     * @param matchType
     * @return，如果存在，则返回敏感词字符的长度，不存在返回0
     */
    @SuppressWarnings({ "rawtypes" })
    public int CheckSensitiveWord(String txt,int beginIndex,int matchType){
        boolean  flag = false;    //敏感词结束标识位：用于敏感词只有1位的情况
        int matchFlag = 0;     //匹配标识数默认为0
        int endFlag = 0;     //最后一个敏感词结束时的匹配标识数
        char word = 0;
        Map nowMap = sensitiveWordMap;
        //转为简体中文判断
        txt = ChineseUtils.toSimplified(txt);
        for(int i = beginIndex; i < txt.length() ; i++) {
            word = txt.charAt(i);
            nowMap = (Map) nowMap.get(word);     //获取指定key
            if(nowMap != null) {     //存在，则判断是否为最后一个
                matchFlag++;     //找到相应key，匹配标识+1
                // With minimum matching the first word end stops the walk; with maximum matching
                // the walk goes on and endFlag keeps the last end seen, so with words "ab" and
                // "abc", text "abcd" gives 2 and 3 respectively.
                if("1".equals(nowMap.get("isEnd"))){       //如果为最后一个匹配规则,结束循环，返回匹配标识数
                    flag = true;       //结束标志位为true
                    endFlag = matchFlag;
                    if(SensitiveWordFilter.minMatchTYpe == matchType){    //最小规则，直接返回,最大规则还需继续查找
                        break;
                    }
                }
            }else{     //不存在，直接返回
                break;
            }
        }
        matchFlag = endFlag;
        // Only a completed word of two or more characters counts, so a one-character word returns
        // 0, as does a walk that never reached an end marker.
        if(matchFlag < 2 || !flag){        //长度必须大于等于2，为词
            matchFlag = 0;
        }
        return matchFlag;
    }


}
