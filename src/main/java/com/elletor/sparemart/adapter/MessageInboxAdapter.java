/*
 * Shows inbox messages taken from MessageInboxActivity.getMsgs(), read again on every call, so the
 * adapter keeps no copy of its own. Each row shows title, content and date, an unread marker, and
 * either an arrow or a delete icon chosen by flag. changeFlag flips that mode and redraws every
 * row. Tapping a row's delete icon starts a MessageInboxTask with the "del" command, the message
 * id and the row position as text.
 */
package com.elletor.sparemart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elletor.sparemart.R;
import com.elletor.sparemart.activity.MessageInboxActivity;
import com.elletor.sparemart.task.MessageInboxTask;

public class MessageInboxAdapter extends BaseAdapter {

    /**
     * Row child views cached in the row's tag so recycled rows skip repeated lookups.
     */
    final public class ViewHolder {
        public TextView title;
        public View read;
        public TextView content;
        public TextView date;
        public ImageView arrow;
        public ImageView delete;
    }

    MessageInboxActivity context;
    /**
     * Starts at 0 and keeps its last value while getMsgs() returns null.
     */
    int count = 0;
    /**
     * true shows the arrow on each row, false shows the delete icon instead.
     */
    private boolean flag = true;

    public MessageInboxAdapter(MessageInboxActivity ct){
        context = ct;
    }

    @Override
    public int getCount() {
        if(context.getMsgs() != null)
            count = context.getMsgs().length;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Flips the mode and notifies the list so every visible row rebinds with the other icon;
     * setFlag below changes the mode without a redraw.
     */
    public void changeFlag(){
        if(flag) flag = false;
        else flag = true;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(context);
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.msg_list_item, null);
            holder.title = (TextView)convertView.findViewById(R.id.msg_title);
            holder.read = convertView.findViewById(R.id.msg_unread);
            holder.content = (TextView)convertView.findViewById(R.id.msg_content);
            holder.date = (TextView)convertView.findViewById(R.id.msg_date);
            holder.delete = (ImageView)convertView.findViewById(R.id.msg_xxx);
            holder.arrow = (ImageView)convertView.findViewById(R.id.msg_arrow);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        if(context.getMsgs() != null){
            holder.title.setText(context.getMsgs()[position].getTitle());
            holder.content.setText(context.getMsgs()[position].getContent());
            holder.date.setText(context.getMsgs()[position].getDate());
            // An unread message shows the marker. A read one hides it with INVISIBLE, which keeps
            // its layout space, so the row does not shift.
            if(context.getMsgs()[position].getIsRead() == false){
                holder.read.setVisibility(View.VISIBLE);
            }else{
                holder.read.setVisibility(View.INVISIBLE);
            }
            // GONE removes the hidden icon from the layout, so the arrow and the delete icon never
            // take space together.
            if(flag == true){
                holder.arrow.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.GONE);
            }else{
                holder.arrow.setVisibility(View.GONE);
                holder.delete.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind so a recycled row deletes the message it now
            // shows, not the one it was built for.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageInboxTask deleteTask = new MessageInboxTask(context);
                    // The task gets the activity, the command, the message id and this row's
                    // position as a string.
                    deleteTask.execute("del", context.getMsgs()[position].getId(), String.valueOf(position));
                }
            });
        }
        return convertView;
    }

    /**
     * Reports the current mode: true while arrows are shown.
     */
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
