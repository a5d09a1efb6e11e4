/*
 * Supplies rows for a RecyclerView from a list of TipsListBean. Each row inflates one item layout
 * and shows the bean's title plus its picture, loaded through the shared ImageLoader instance. The
 * list starts empty and is swapped by setData, after which the caller must call
 * notifyDataSetChanged itself. A click on a row is forwarded with its bound position to the
 * listener if one is set, and getItem lets that listener look the bean up again by the same
 * position.
 */
package com.sylarel.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylarel.R;
import com.sylarel.setting.bean.TipsListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BeautyTipsAdapter extends RecyclerView.Adapter<BeautyTipsAdapter.TipsHolder> {

    private List<TipsListBean> beans;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private ImageLoader imageLoader;

    public BeautyTipsAdapter(Context cnt) {
        context=cnt;
        beans=new ArrayList<>();
        imageLoader=ImageLoader.getInstance();
    }

    /**
     * Keeps the caller's list object rather than copying it. A null argument leaves the current
     * list in place, so getItemCount never sees null.
     */
    public void setData(List<TipsListBean> data){
        if (data!=null){
            beans=data;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        onItemClickListener=listener;
    }

    @Override
    public TipsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(context).inflate(R.layout.beauty_tips_item_layout,parent,false);

        return new TipsHolder(view);
    }

    @Override
    public void onBindViewHolder(final TipsHolder holder, final int position) {

        TipsListBean bean=beans.get(position);
        holder.textView.setText(bean.getTitle());

        imageLoader.displayImage(bean.getPic(),holder.imageView);
        // A new click listener is attached on every bind, replacing the one from the row's
        // previous position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setOnItemClickListener is called are ignored.
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(holder.itemView,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public Object getItem(int position){
        return beans.get(position);
    }
    class TipsHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView textView;
        View view;

        public TipsHolder(View itemView) {
            super(itemView);
            imageView= (ImageView) itemView.findViewById(R.id.beauty_image);
            textView= (TextView) itemView.findViewById(R.id.beauty_title);
            view=itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }
}
