/*
 * Turns a list of EasyIssue.Body.ServiceJob entries into CheckBox cells, one per job, each
 * labelled with the job's service name. Tapping a cell shows a short toast with that name and
 * passes the job's id and name to the onIdListener. That listener must be set through
 * setIdListener or the public field before the first tap. Cells are recycled through a Holder kept
 * in each view's tag.
 */
package com.elvevia.elvevia.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.elvevia.elvevia.R;
import com.elvevia.elvevia.base.bean.EasyIssue;

import java.util.List;

public class CateGridViewAdapteres  extends BaseAdapter{
    private List<EasyIssue.Body.ServiceJob> infos;
    private LayoutInflater inflater;
    private Context context;
    public CateGridViewAdapteres(Context context,List<EasyIssue.Body.ServiceJob> infos) {
        super();
        this.context=context;
        this.infos=infos;
        inflater=LayoutInflater.from(context);
    }

    public CateGridViewAdapteres(Context context) {
        super();
        this.context=context;
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the two-argument constructor, and getView indexes
        // that same list by position.
        return infos.size();
    }

    @Override
    public EasyIssue.Body.ServiceJob getItem(int i) {
        return infos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position itself, so ids follow list order rather than job ids.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        // A view is inflated only when no recycled view is offered, and its Holder goes into the
        // tag so later binds skip findViewById.
        if (view==null){
            holder=new Holder();
            view=inflater.inflate(R.layout.cate_guide_item,null);
            holder.guide_check=(CheckBox)view.findViewById(R.id.guide_check);
            view.setTag(holder);
        }
        else{
            holder=(Holder)view.getTag();
        }
        if(infos!=null&&holder.guide_check!=null){
            holder.guide_check.setText(infos.get(position).getServiceJobName());
            // The click listener is replaced on every bind so that it captures the current
            // position, because a recycled CheckBox would otherwise report the job it showed
            // before.
            holder.guide_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context,infos.get(position).getServiceJobName(),
                            Toast.LENGTH_SHORT).show();
                    // The id and name are read from infos when the click happens, so they reflect
                    // the list's contents at that moment.
                    int position_id=infos.get(position).getServiceJobId();
                    String position_name=infos.get(position).getServiceJobName();
                    onIdListener.success(position_id,position_name);
                }
            });
        }
        return view;
    }

    private class Holder{
        CheckBox guide_check;
    }

    public CateGridViewAdapteres.onIdListener onIdListener;
    public interface onIdListener{
        public void success(int position_id,String position_name);
    }

    /**
     * Returns the Context passed to the constructor, not the listener.
     */
    public Context getonIdListener(){
        return  this.context;
    }

    public void setIdListener(onIdListener onIdListener){
        this.onIdListener=onIdListener;
    }
}
