/*
 * Adapts a product list to an ExpandableListView. The constructor splits prodList by type code,
 * but only the "C" list is offered as a group, titled with the chips string and kept only when
 * non-empty, so there are zero or one groups. Child views show each product's name, price,
 * description and image. onGroupCollapsed re-expands whatever group was collapsed, so groups stay
 * open.
 */
package com.seltevel.android.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ProductQuery;

import java.util.ArrayList;

public class ProductListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ProductQuery.ProductList prodList;
    private ProductQuery.ProductList freeList;
    private ProductQuery.ProductList funcProdList;
    private ProductQuery.ProductList subsProdList;
    private ProductQuery.ProductList consProdList;
    private ProductQuery.ProductList testProdList;
    private ExpandableListView list;
    
    private ArrayList<ProductQuery.ProductList> prodGroups;
    private ArrayList<String> groupTitles;

    public ProductListAdapter(Context context, ProductQuery.ProductList prodList, ExpandableListView list) {
        this.context = context;
        this.prodList = prodList;
        this.list = list;
        if(prodList != null) {
            try {
                if (prodList.size() > 0) {
                    boolean isFree = prodList.get(0).isFree();
                }
            } catch(Exception e) {
            }
        }
        // These calls dereference prodList directly, so the constructor needs a non-null list.
        freeList = prodList.getListByType("FREE");
        funcProdList = prodList.getListByType("F");
        subsProdList = prodList.getListByType("S");
        consProdList = prodList.getListByType("C");
        testProdList = prodList.getListByType("T");
        prodGroups = new ArrayList<ProductQuery.ProductList>();
        groupTitles = new ArrayList<String>();
        // tempGroups and groupKeys are parallel arrays; empty lists are skipped together with
        // their titles, so prodGroups and groupTitles stay index-aligned.
        ProductQuery.ProductList[] tempGroups = { consProdList};
        String[] groupKeys = { context.getString(R.string.productTypeChips)};
        for (int i = 0; i < tempGroups.length; i++) {
            if (tempGroups[i].size() > 0) {
                prodGroups.add(tempGroups[i]);
                groupTitles.add(groupKeys[i]);
            }
        }
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return prodGroups.get(groupPos).get(childPos);
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // Every id is 0; hasStableIds returns false to match.
        return 0;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.product_item, null);
            ProductQuery.ProductInfo prod = (ProductQuery.ProductInfo) getChild(groupPos, childPos);
            TextView tv = (TextView) convertView.findViewById(R.id.productName);
            tv.setText(prod.product_name);
            tv = (TextView) convertView.findViewById(R.id.productPrice);
            tv.setText(prod.getPriceStr());
            tv = (TextView) convertView.findViewById(R.id.productDesp);
            tv.setText(prod.product_desp);
            int imgDrawable = prod.getProductImage();
            ImageView img = (ImageView) convertView.findViewById(R.id.productImage);
            // The image is hidden when getProductImage returns 0 or less, yet the value is still
            // passed to setImageResource.
            img.setVisibility(imgDrawable > 0 ? View.VISIBLE: View.INVISIBLE);
            img.setImageResource(imgDrawable);
        } catch (Exception e) {
        }
        // If any step throws, the row is returned as far as it was filled.
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        return prodGroups.get(groupPos).size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return prodGroups.get(groupPos);
    }

    @Override
    public int getGroupCount() {
        return prodGroups.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPos, boolean isOpened, View convertView, ViewGroup parent) {
        // A titled header is used only with two or more groups; with one group or none, a blank
        // header layout is returned.
        if(this.getGroupCount() > 1) {
            TextView tv = (TextView) convertView;
            try {
                if (tv == null)
                    tv = (TextView) LayoutInflater.from(context).inflate(R.layout.list_header, null);
                tv.setText(groupTitles.get(groupPos));
            } catch (Exception e) {
            }
            return tv;
        } else {
            return LayoutInflater.from(context).inflate(R.layout.list_header_blank, null);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Re-expanding on collapse keeps each group open; list must be the view this adapter is
        // attached to.
        list.expandGroup(groupPosition);
    }
}
