/*
 * Feeds a ListView from a list of Shop items. getCount sizes the list from the backing ArrayList,
 * and getView builds each row from the featuredorders layout, showing the item's weight, name,
 * price and an image loaded by Picasso. The Hold object only gathers a row's view references while
 * that row is being filled.
 */
package com.belvato.belvato;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomOrderlistListViewAdapter extends BaseAdapter {

    Context context;
    ArrayList<Shop> items;
    LayoutInflater inflater;

    CustomOrderlistListViewAdapter(Context context,ArrayList<Shop> items){
        this.context=context;
        this.items=items;
        // The inflater is fetched once here and reused by every getView call.
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Hold holder=new Hold();
        final Shop item = items.get(position);



        // A new row is inflated for every position, and the convertView passed in is replaced
        // rather than reused, so each call repeats all the findViewById lookups.
        convertView=inflater.inflate(R.layout.featuredorders,null);
        holder.iimage=(ImageView)convertView.findViewById(R.id.iimage);
        holder.ttitle=(TextView)convertView.findViewById(R.id.ttitle);
        holder.tprice=(TextView)convertView.findViewById(R.id.tprice);
        holder.rlp=(RelativeLayout)convertView.findViewById(R.id.rlp);

        holder.tvqty=(TextView)convertView.findViewById(R.id.tvqty1);

        holder.tvqty.setText(item.getWeight());


        Picasso.get().load(item.getImage()).into(holder.iimage);

        holder.ttitle.setText(item.getName());
        // The price shows as the rupee sign, a space, the value and "/-"; for example, a price of
        // 250 becomes "₹ 250/-".
        holder.tprice.setText("\u20b9 "+item.getPrice()+"/-");







        return convertView;

    }
    public static class Hold{
        RelativeLayout rlp;

        ImageView iimage;
        TextView ttitle,tprice,tvqty;

    }
}
