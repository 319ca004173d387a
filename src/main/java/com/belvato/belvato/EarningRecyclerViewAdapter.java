/*
 * Binds a list of Income entries to a RecyclerView, one row per entry from the income layout,
 * showing its month and its pay as a rupee amount. onCreateViewHolder inflates the row and wraps
 * it in a Holder, and onBindViewHolder fills that row's two text views for the given position.
 */
package com.belvato.belvato;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class EarningRecyclerViewAdapter extends  RecyclerView.Adapter {
    Context context;
    ArrayList<Income> incomelist;
    EarningRecyclerViewAdapter(Context context,ArrayList<Income> incomelist){
        this.context=context;
        this.incomelist=incomelist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // while leaving it to the RecyclerView to attach the row.
        View v=inflater.inflate(R.layout.income,parent,false);
        Holder holder=new Holder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is untyped, so the bound view is wrapped in a new Holder to reach its text
        // views, which repeats the lookups on each bind.
        Holder holder1 = new Holder(holder.itemView);

        Income i = incomelist.get(position);
        holder1.tvmonth.setText(i.getMonth());
        holder1.tvincome.setText("\u20b9 " + i.getPay() + "/-");

    }

    @Override
    public int getItemCount() {
        return incomelist.size();
    }


    public class Holder extends RecyclerView.ViewHolder{
        TextView tvmonth,tvincome;

        public Holder(View itemView) {
            super(itemView);
            tvmonth = (TextView) itemView.findViewById(R.id.tvmonth);
            tvincome = (TextView) itemView.findViewById(R.id.tvincome);
        }
    }
}
