/*
 * Lists contacts in a ListView with alphabetical section headers, a fast-scroll section index and
 * a name-prefix filter. getView shows a header only on the first row of each initial letter, shows
 * "☆" as a starred-friends label, and loads the portrait through Glide. Two lists hold the data.
 * userList starts as the list handed to the ArrayAdapter and is rewritten by the filter, while
 * copyUserList is a snapshot that serves as the full set for an empty query. notifyDataSetChanged
 * refreshes that snapshot except while the filter publishes, which it marks with notiyfyByFilter.
 * getSections must run before the two section lookups, because it builds the maps they read.
 */
package com.talnoria.jpzkxlim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.widget.EaseImageView;
import com.hyphenate.util.EMLog;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.ContXBean;

import java.util.ArrayList;
import java.util.List;

public class OldContXAdapter extends ArrayAdapter<ContXBean.DataBean> implements SectionIndexer {
    private static final String TAG = "OldContXAdapter";
    /**
     * Maps a section index to the i at which getSections opened it. That i is one more than the
     * index of the item whose letter started the section.
     */
    private SparseIntArray positionOfSection;
    /**
     * Maps i (item index plus one) to its section, with key 0 in the "↑" section.
     * SparseIntArray.get returns 0 for a missing key, so unknown positions fall into section 0.
     */
    private SparseIntArray sectionOfPosition;
    /**
     * Section labels from the most recent getSections call, always starting with "↑".
     */
    List<String> list;
    private LayoutInflater layoutInflater;
    /**
     * Row layout resource; 0 selects the default contact row layout.
     */
    private int res = 0;
    private MyFilter myFilter;
    /**
     * True only while publishResults calls notifyDataSetChanged, so that refresh does not
     * overwrite copyUserList with the filtered subset.
     */
    private boolean notiyfyByFilter;

    List<ContXBean.DataBean> userList;
    /**
     * Separate list holding the full contacts. The empty-query filter result and the larger-list
     * check in performFiltering both read it.
     */
    List<ContXBean.DataBean> copyUserList;

    public OldContXAdapter(Context context, List<ContXBean.DataBean> objects) {
        super(context, 0, objects);
        // userList is the same list object the ArrayAdapter receives, so clearing and refilling it
        // in publishResults changes what the adapter displays.
        userList = objects;
        copyUserList = new ArrayList<ContXBean.DataBean>();
        copyUserList.addAll(objects);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the new list into copyUserList and then notifies. Because notiyfyByFilter is false
     * here, the overridden notifyDataSetChanged copies userList into the snapshot a second time.
     */
    public void setUserList(List<ContXBean.DataBean> userList) {
        this.userList = userList;
        copyUserList.clear();
        copyUserList.addAll(userList);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its views are
        // cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            // The default layout is inflated against the parent without attaching it. A custom res
            // is inflated with no parent, so its root layout params are not resolved against the
            // ListView.
            if (res == 0)
                convertView = layoutInflater.inflate(R.layout.contx_row_item, parent, false);
            else
                convertView = layoutInflater.inflate(res, null);
            holder.avatar = (EaseImageView) convertView.findViewById(R.id.avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.headerView = (TextView) convertView.findViewById(R.id.header);
            holder.tv_num=convertView.findViewById(R.id.tv_num);
            holder.tv_contx_item_line=convertView.findViewById(R.id.tv_contx_item_line);
            holder.tv_contx_item_linetop=convertView.findViewById(R.id.tv_contx_item_linetop);
            holder.tv_contx_item_linecontent=convertView.findViewById(R.id.tv_contx_item_linecontent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContXBean.DataBean user = getItem(position);
        if (user != null) {
            String username = user.getTarget_user_nickname();
            String header = user.getInitialLetter();
            // A header is drawn at position 0 or where this letter differs from the previous
            // item's letter. Because && binds tighter than ||, a null header on a later row goes
            // to the no-header branch. For letters A, A, B, headers appear at positions 0 and 2.
            if (position == 0 || header != null && !header.equals(getItem(position - 1).getInitialLetter())) {
                // An empty letter at a section start shows only the plain divider line, the same
                // as a mid-section row.
                if (TextUtils.isEmpty(header)) {
                    holder.headerView.setVisibility(View.GONE);
                    holder.tv_contx_item_line.setVisibility(View.VISIBLE);
                    holder.tv_contx_item_linetop.setVisibility(View.GONE);
                    holder.tv_contx_item_linecontent.setVisibility(View.GONE);
                } else {
                    // The "☆" letter is shown as the label 星标朋友 instead of the symbol itself.
                    if("☆".equals(header)){
                        holder.headerView.setText("星标朋友");
                    }else {
                        holder.headerView.setText(header);
                    }
                    holder.tv_contx_item_line.setVisibility(View.GONE);
                    holder.tv_contx_item_linetop.setVisibility(View.VISIBLE);
                    holder.tv_contx_item_linecontent.setVisibility(View.VISIBLE);
                    holder.headerView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.headerView.setVisibility(View.GONE);
                holder.tv_contx_item_line.setVisibility(View.VISIBLE);
                holder.tv_contx_item_linetop.setVisibility(View.GONE);
                holder.tv_contx_item_linecontent.setVisibility(View.GONE);
            }
            holder.nameView.setText(username);
            holder.tv_num.setText(user.getIdcard());
            //使用Glide加载头像
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ease_default_avatar);       //加载成功之前占位图
            Glide.with(getContext()).load(user.getPortrait()).apply(options).into(holder.avatar);
        }

        return convertView;
    }

    @Override
    public ContXBean.DataBean getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getPositionForSection(int section) {
        // Reads the map built by getSections; a section that is not present returns 0.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    /**
     * Rebuilds both maps on every call. Section 0 is "↑" at position 0. For each later position i,
     * the letter of item i-1 is compared with the last section label, and a new section starts at
     * i when they differ. With letters A, A, B, i=1 compares "A" with "↑" and opens section 1 at
     * position 1, while i=2 stays in section 1; i runs up to count, so the last item's letter has
     * its section too. An exception returns the labels collected so far.
     */
    @Override
    public Object[] getSections() {
        try {
            positionOfSection = new SparseIntArray();
            sectionOfPosition = new SparseIntArray();
            int count = getCount();
            list = new ArrayList<String>();
            list.add("↑");
            positionOfSection.put(0, 0);
            sectionOfPosition.put(0, 0);
            for (int i = 1; i <= count; i++) {
                String letter = getItem(i - 1).getInitialLetter();
                int section = list.size() - 1;
                // A null letter is added as a label once, and after that no further sections open,
                // because the null last label fails this check. All later items then stay in that
                // section.
                if (list.get(section) != null && !list.get(section).equals(letter)) {
                    list.add(letter);
                    section++;
                    positionOfSection.put(section, i);
                }
                sectionOfPosition.put(i, section);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list.toArray(new String[list.size()]);
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and keeps the userList reference it saw then; a later
        // setUserList does not change its mOriginalList.
        if (myFilter == null) {
            myFilter = new MyFilter(userList);
        }
        return myFilter;
    }

    protected class MyFilter extends Filter {
        List<ContXBean.DataBean> mOriginalList = null;

        public MyFilter(List<ContXBean.DataBean> myList) {
            this.mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalList == null) {
                mOriginalList = new ArrayList<ContXBean.DataBean>();
            }

            EMLog.d(TAG, "contacts original size: " + mOriginalList.size());
            EMLog.d(TAG, "contacts copy size: " + copyUserList.size());

            // A null or empty prefix returns the copyUserList snapshot itself, not a copy, and
            // publishResults then refills userList from it.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyUserList;
                results.count = copyUserList.size();
            } else {
                // If the snapshot holds more entries than the captured list, the snapshot becomes
                // the search source. publishResults shrinks userList, which mOriginalList may
                // reference, so this keeps later searches running over the full set.
                if (copyUserList.size() > mOriginalList.size())
                    mOriginalList = copyUserList;

                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                final ArrayList<ContXBean.DataBean> newValues = new ArrayList<ContXBean.DataBean>();

                for (int i = 0; i < count; i++) {
                    final ContXBean.DataBean user = mOriginalList.get(i);
                    final String username = user.getTarget_user_nickname();

                    // A user matches when the whole nickname, or any space-separated word of it,
                    // starts with the prefix, case-sensitive. For prefix "Le", "Lena Ray" matches
                    // on the name and "Ann Lee" on its second word. Each user is added at most
                    // once.
                    if (username.startsWith(prefixString)) {
                        newValues.add(user);
                    } else {
                        final String[] words = username.split(" ");
                        final int wordCount = words.length;
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(user);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            EMLog.d(TAG, "contacts filter results size: " + results.count);
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Rewrites userList in place. When results.values is copyUserList, that snapshot is
            // unaffected because it is a separate list.
            userList.clear();
            userList.addAll((List<ContXBean.DataBean>) results.values);
            EMLog.d(TAG, "publish contacts filter results size: " + results.count);
            // Zero results invalidate the data set instead of reporting a change. For non-empty
            // results, notifyDataSetChanged runs with the flag set, so copyUserList keeps the
            // unfiltered contacts.
            if (results.count > 0) {
                notiyfyByFilter = true;
                notifyDataSetChanged();
                notiyfyByFilter = false;
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Outside filtering, every change notification re-snapshots userList into copyUserList, so
        // callers who edit userList and then notify keep the empty-query result current.
        if (notiyfyByFilter == false) {
            copyUserList.clear();
            copyUserList.addAll(userList);
        }
    }

    private static class ViewHolder {
        EaseImageView avatar;
        TextView nameView;
        TextView headerView;
        TextView tv_num;
        TextView tv_contx_item_line;
        TextView tv_contx_item_linetop;
        TextView tv_contx_item_linecontent;
    }
}
