/*
 * Shows partner names as a grid of underlined text cells, three columns in portrait and five in
 * landscape. setData copies the partner list and stores the Context, and getView later uses that
 * Context to inflate rows and read the orientation, so setData must run before the adapter's list
 * view asks for rows. Each new row view is set up once: underlined, tagged with a ViewHolder, and
 * scaled by the optional factor from setScale. Every row, new or reused, then gets its alignment
 * from its column and its text from the partner's name.
 */
package com.lorlatra.common.gdpr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlatra.common.gdpr.tools.ScaleViewUtil;
import com.valdarix.adjh.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPartnerAdapter extends BaseAdapter {
    /**
     * A separate list owned by the adapter: setData copies the caller's entries into it, so later
     * changes to the caller's list don't show up here.
     */
    private List<PartnerBean> partners = new ArrayList<>();
    private Context context;
    /**
     * Boxed so that null means no scaling; it is read only when a new row view is inflated.
     */
    private Float scale;

    /**
     * Holder for one partner's id, name and link; the adapter reads only the name.
     */
    public static class PartnerBean {
        private String companyId;
        private String name;
        private String link;

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    /**
     * Replaces the contents rather than the list object; a null list leaves the adapter empty, and
     * notifyDataSetChanged makes the list view rebuild its rows.
     */
    public void setData(List<PartnerBean> partners, Context context) {
        this.partners.clear();
        this.context = context;
        if (partners != null) {
            this.partners.addAll(partners);
        }
        notifyDataSetChanged();
    }

    public void setScale(float ratio) {
        scale = ratio;
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // One-time setup for a new row; reused views keep their underline flag and scaled sizes,
        // so neither is applied twice.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.dbtgdpr_partner_item_layout, null);
            holder.partner_item = convertView.findViewById(R.id.grid_item);
            holder.partner_item.setPaintFlags(holder.partner_item.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            convertView.setTag(holder);

            // Scaling happens only at inflation, so setScale must be called before rows are
            // created to affect every cell.
            if (scale != null) {
                ScaleViewUtil.scaleViewMarginFontsizePaddingWidth(scale,holder.partner_item);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position modulo the column count gives the column: first column left-aligned, last
        // right-aligned, others centred. For example, position 7 is 7 % 3 = 1 (centred) in
        // portrait and 7 % 5 = 2 (centred) in landscape, while position 4 is in the landscape tail
        // (4 % 5 = 4), so it is right-aligned.
        boolean columnDurable_portrait = (position % 3 == 0);
        boolean columnTail_portrait = (position % 3 == 2);
        boolean columnDurable_landscape = (position % 5 == 0);
        boolean columnTail_landscape = (position % 5 == 4);
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean columnDurable = portrait ? columnDurable_portrait : columnDurable_landscape;
        boolean columnTail = portrait ? columnTail_portrait : columnTail_landscape;
        if (columnDurable) {
            holder.partner_item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            if (columnTail) {
                holder.partner_item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                holder.partner_item.setGravity(Gravity.CENTER);
            }
        }
        // The name is read straight from the internal list; getItem returns null and isn't used
        // for this.
        holder.partner_item.setText(partners.get(position).getName());
        return convertView;
    }



    class ViewHolder {
        TextView partner_item;
    }
}
