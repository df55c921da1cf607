/*
 * Turns a list of maps, each a study method with a title and HTML shareContent, into rows showing
 * the title, a plain-text excerpt and a rounded letter badge. The activity replaces the list with
 * setData or appends a page with addData, and both notify the list so it redraws. getView reuses
 * rows through ViewHolder.
 */
package com.talrorel.teacher.home.aids.studymtd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.ColorGenerator;
import com.talrorel.teacher.common.DisplayUtil;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.TextDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;

/**
 * 学习方法的列表适配器
 */
public final class StudyMethodAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Null until the first setData, and getCount treats null as empty. This holds the caller's
     * list itself, so addData appends into that same list.
     */
    private List<Map<String, Object>> data;
    private DisplayImageOptions imageOptions;

    public StudyMethodAdapter(Activity context) {
        super();
        this.context = context;
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<Map<String, Object>> dt) {
        // With no list yet, the new page becomes the list; otherwise its items are appended after
        // the current ones.
        if (this.data == null) {
            setData(dt);
        } else {
            this.data.addAll(dt);
            notifyDataSetChanged();
        }
    }

    public Map<String, Object> getItemMap(int position) {
        return data.get(position);
    }

    public void deleteMapForPosition(int position) {
        this.data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id of their own, so the position serves as the id.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Child views are inflated and looked up only for a new row; recycled rows carry their
        // holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_studymethod, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing title becomes the text null, which is not blank and so gets the badge letter
        // n.
        String title = data.get(position).get("title") + "";
        holder.titleView.setText(title);

        // 以标题首字生成的圆角图像
        final ColorGenerator colorGenerator = ColorGenerator.DEFAULT;
        String str = title;
        int color = 0;
        // Blank titles use the xue string resource and a random colour; any other title uses its
        // first non-space character, so "  Notes" gives N, with a colour that ColorGenerator picks
        // from the full title.
        if (StringUtils.isBlank(str)) {
            str = TeacherApplication.getInstance().getBaseContext().getResources().getString(R.string.xue);
            color = colorGenerator.getRandomColor();
        } else {
            str = str.trim().substring(0, 1);
            color = colorGenerator.getColor(title);
        }
        TextDrawable drawable = TextDrawable.builder().beginConfig().bold().endConfig()
                .roundRect(DisplayUtil.dpToPx(TeacherApplication.getInstance().getBaseContext(), 5.0F)).build(str, color);

        holder.imageView.setImageDrawable(drawable);


        // Jsoup parses shareContent as HTML and keeps only the body text, so tags are dropped and
        // entities are decoded.
        String contentText = Jsoup.parse("" + data.get(position).get("shareContent")).body().text();
        // Removes every whitespace character, so "a b c" becomes "abc".
        contentText = contentText.replaceAll("\\s?", "");
        if (contentText != null) {
            holder.contentView.setText(contentText);
        } else {
            holder.contentView.setText("");
        }

        return convertView;
    }

    final class ViewHolder {
        TextView titleView;
        TextView contentView;
        ImageView imageView;
    }
}
