/*
 * Supplies the rows of one info card. The constructor asks InfoListCardContent for the menu
 * entries of the given InfoCardType. getView fills each row's icon, title and optional subtext
 * from that same content object. A ViewHolder kept in the row's tag spares recycled rows the view
 * lookups. Whether a row takes taps itself or lets the list's item click fire depends on
 * getClickable.
 */
package com.ralvelia.bunny.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelia.bunny.info.constant.InfoCardType;
import com.ralvelia.bunny.info.constant.InfoMenuType;
import com.ralvelia.bunny.info.content.InfoListCardContent;
import com.ralvelia.bunny.picmap.R;

public class InfoMenuListAdapter extends BaseAdapter {
    private Context context; //컨텍스트
    private InfoListCardContent infoListCardContent; //인포 메뉴 관리자
    /**
     * Fixed at construction, and every position passed to this adapter indexes this array.
     */
    private InfoMenuType[] infoMenuType; //인포 메뉴 열거형

    public InfoMenuListAdapter(Context context, InfoCardType infoCardType) {
        this.context = context;

        infoListCardContent = new InfoListCardContent();
        infoMenuType = infoListCardContent.getMenu(infoCardType);
    }

    @Override
    public int getCount() {
        return infoMenuType.length;
    }

    @Override
    public InfoMenuType getItem(int position) {
        return infoMenuType[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow menu order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when the list offers no recycled view. Otherwise the holder
        // stored in its tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.info_card_list_item, null);

            viewHolder.imageViewInfoListItem = (ImageView) convertView.findViewById(R.id.imageViewInfoMenuListItem);
            viewHolder.textViewMenuInfoListItem = (TextView) convertView.findViewById(R.id.textViewInfoMenuListItem);
            viewHolder.textViewMenuInfoListItemSub = (TextView) convertView.findViewById(R.id.textViewInfoMenuListItemSub);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.imageViewInfoListItem.setImageResource(infoListCardContent.getIconId(infoMenuType[position]));
        viewHolder.textViewMenuInfoListItem.setText(infoListCardContent.getText(context, infoMenuType[position]));

        String subText = infoListCardContent.getSubText(context, infoMenuType[position]);
        // An empty subtext hides the second line, so the row shows only its title.
        if (!subText.equals("")) {
            viewHolder.textViewMenuInfoListItemSub.setText(subText);
            viewHolder.textViewMenuInfoListItemSub.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewMenuInfoListItemSub.setVisibility(View.GONE);
        }

        // setOnClickListener makes the row clickable even with a null listener, so the row takes
        // the tap and the list's item click never fires for this entry. A recycled row of a
        // clickable entry is made non-clickable again so the item click fires.
        if (!(infoListCardContent.getClickable(infoMenuType[position]))) {
            convertView.setOnClickListener(null);
        } else {
            convertView.setClickable(false);
        }

        return convertView;
    }

    /**
     * Caches the three child views of a row so a recycled row skips findViewById.
     */
    private class ViewHolder {
        public ImageView imageViewInfoListItem;
        public TextView textViewMenuInfoListItem;
        public TextView textViewMenuInfoListItemSub;
    }
}
