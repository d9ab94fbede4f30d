/*
 * Feeds a list view with one row per conversation, taken from the list passed to the constructor,
 * which the adapter keeps by reference. Each row shows the conversation name, an avatar loaded
 * through the shared Universal Image Loader instance, a formatted time, a summary and an unread
 * badge. getView reuses recycled rows through a ViewHolder kept in the view tag and rebinds every
 * field on each call. Changes made to the list from outside become visible only after
 * notifyDataSetChanged is called on this adapter.
 */
package com.rennevan.visit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevo.tt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rennevan.visit.im.ConversationBean;
import com.rennevan.visit.protocol.APIProtocol;
import com.rennevan.visit.util.DateUtil;

import java.util.List;

public class PrivateMessageListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ConversationBean> mData;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private String mFailedText;
    private int mUserId;

    public PrivateMessageListAdapter(Context context, List<ConversationBean> data) {
        mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = data;
        mImageLoader = ImageLoader.getInstance();
        // The loading, empty-URI and failure states all show the same default head drawable.
        // Images are cached both in memory and on disk, so rows that scroll back into view can be
        // served from cache.
        this.mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        mFailedText = mContext.getString(R.string.failed_text);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Any exception from the lookup, such as an out-of-range position, is caught and turned
        // into a null result, which getView treats as having no row to show.
        Object object = null;
        try {
            object = mData.get(position);
        } catch (Exception e) {
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This returns no view when the list is null, the position is out of range, or the stored
        // element itself is null.
        if (mData == null || getItem(position) == null) {
            return null;
        }
        ViewHolder holder = null;
        // Inflating with the parent but attachToRoot false lets the item's root layout params be
        // read against the parent without adding the row to it here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_private_message_list_item, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView
                    .findViewById(R.id.item_message_notification_pic);
            holder.title = (TextView) convertView.findViewById(R.id.item_message_notification_title);
            holder.content = (TextView) convertView.findViewById(R.id.item_message_notification_content);
            holder.has_bubble_count = (TextView) convertView
                    .findViewById(R.id.has_bubble_count);
            holder.time = (TextView) convertView
                    .findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ConversationBean bean = mData.get(position);
        holder.title.setText((bean.name));

        // The avatar URL depends on the conversation id prefix
        StringBuilder urlSB = new StringBuilder();
        // Only three prefixes produce a URL. A "p-" conversation is keyed by the other user's uid
        // with s=1, while "n-" and "t-" use the sid itself with s=3. Any other prefix leaves the
        // builder empty, so the empty-URI placeholder appears. Example: sid "p-7" with uid 42
        // gives MAP_URL?id=42&s=1&w=100.0&h=100.0, because the float appends print a decimal.
        if (bean.sid.startsWith("p-")) {
            urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.uid).append("&s=1").append("&w=").append(100.0F).append("&h=").append(100.0F);
        } else if (bean.sid.startsWith("n-")) {
            urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.sid).append("&s=3").append("&w=").append(100.0F).append("&h=").append(100.0F);
        } else if (bean.sid.startsWith("t-")) {
            urlSB.append(APIProtocol.MAP_URL).append("?id=").append(bean.sid).append("&s=3").append("&w=").append(100.0F).append("&h=").append(100.0F);
        }

        String imgUrl = urlSB.toString();
        mImageLoader.displayImage(imgUrl, holder.picture, mOptions);

        holder.time.setText(DateUtil.getFormatTime(bean.time));
        int count = bean.count;
        // Counts above 99 are capped at "99+", so 150 shows "99+" and 7 shows "7". Zero or a
        // negative count hides the badge with GONE, so it takes no space.
        if (count > 0) {
            holder.has_bubble_count.setVisibility(View.VISIBLE);
            holder.has_bubble_count.setText(count > 99 ? "99+" : count +
                    "");
        } else {
            holder.has_bubble_count.setVisibility(View.GONE);
        }
        holder.content.setText(bean.summary);

        return convertView;
    }

    /**
     * Holds the row's child views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        private ImageView picture;
        private TextView title;
        private TextView content;
        private TextView has_bubble_count;
        private TextView time;
    }

}
