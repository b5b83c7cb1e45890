package com.elvevia.elvevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvevia.elvevia.module.viewHolder.ViewHolder;

import java.util.List;

/**
 * List adapter over one row layout; subclasses fill each row through the ViewHolder kept in the
 * row's tag. Written in Java so Kotlin callers can use both {@code list = x} and {@code setList(x)}.
 */
public abstract class HomeBaseAdapter<T> extends BaseAdapter {
    private List<T> list;
    private Context context;
    private int layout;

    public HomeBaseAdapter(List<T> list, Context context, int layout) {
        this.list = list;
        this.context = context;
        this.layout = layout;
    }

    public abstract void initialise(ViewHolder view_holder, T item, int position);

    public List<T> getList() {
        return list;
    }

    /**
     * The view is not notified here, so call notifyDataSetChanged after replacing the list.
     */
    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new ViewHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initialise(holder, list.get(position), position);
        return convertView;
    }
}
