/*
 * Turns a list of MessageBean into rows that show the message text and creation time. Row views
 * are reused through a ViewHolder kept in each row's tag. The list is held by reference, so the
 * caller's later changes to it appear after notifyDataSetChanged.
 */
package com.zendatix.changan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.models.MessageBean;

import java.util.ArrayList;

/**
 * 系统消息列表
 */
public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MessageBean> messages;

    public MessageListAdapter(Context context, ArrayList<MessageBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; a recycled row already carries
        // its holder in the tag.
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row's layout params while leaving
            // it to the ListView to add the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, parent, false);
            holder = new ViewHolder();
            holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageBean bean = getItem(position);
        holder.messageText.setText(bean.getMessage());
        holder.timeText.setText(bean.getCreateTime());
        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        TextView messageText;
        TextView timeText;
    }
}
