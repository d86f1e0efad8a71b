/*
 * Adapts a list of saved option trees into list rows. Each row shows a shortened file name, the
 * file size, an optional checkbox and a scaled-down, non-interactive preview of the tree.
 * Selection lives in a map from row position to checked flag. setItems rebuilds that map with
 * every position false, and getCheckedItems turns checked positions back into entries. None of the
 * setters refresh the list themselves; changes show on the next getView.
 */
package com.ixnelor.android.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.tree.TreeItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;//视图容器  
    private List<ItemFileEntry> items = new ArrayList<>();
    /**
     * Keyed by position rather than by entry, so a check applies to whatever entry sits at that
     * index.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();
    private boolean selectMode = false;
	private SelectImageActivity activity;
    
    public SelectImageAdapter(SelectImageActivity activity) {  
        this.activity = activity;
        inflater = LayoutInflater.from(activity);  
        
        Handler handler = new Handler(){  
              
            @Override  
            public void handleMessage(Message msg) {  
                
                notifyDataSetChanged();
            } 
        };  
    }

    public ItemFileEntry[] getCheckedItems() {
    	
    	List<ItemFileEntry> checkedItems = new ArrayList<>();
    	
    	for (Map.Entry<Integer, Boolean> entry : this.checkedStates.entrySet()) {
    		
    		// Positions past the current list size are skipped. The result follows the map's
    		// iteration order, which a HashMap does not tie to row order.
    		if (entry.getValue() && entry.getKey() < this.items.size()) {    			
    			checkedItems.add(this.items.get(entry.getKey()));
    		}
    	}
    	
    	return checkedItems.toArray(new ItemFileEntry[0]);
    }
    
    public void setItems(List<ItemFileEntry> items) {
    	
    	// Stores the caller's list itself rather than a copy, and resets every position to
    	// unchecked.
    	this.items = items;
    	this.checkedStates = new HashMap<>();
    	
    	for (int i = 0; i < this.items.size(); i++) {
    		this.checkedStates.put(i, false);
    	}
    }
    
	public boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * Updates only positions already present in the map. After setItems those are exactly the rows
	 * of the list.
	 */
	public void setAllChecked(boolean checked) {
		
		Set<Integer> states = this.checkedStates.keySet();
		
		for (Integer state : states.toArray(new Integer[0])) {
			
			this.checkedStates.put(state, checked);
		}
	}
	
	public void setSelectMode(boolean selectMode) {
		
		this.selectMode = selectMode;
	}
	
	/**
	 * No range check is done; an index past the list is stored but ignored by getCheckedItems.
	 */
	public void setItemChecked(int i, boolean checked) {
		
		this.checkedStates.put(i, checked);
	}

	@Override  
    public int getCount() {  
        return this.items.size();  
    }
  
    @Override  
    public Object getItem(int position) {  
        return this.items.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return 0;
    } 
    
    @Override  
    public View getView(int i, View view, ViewGroup viewGroup) {  
    	
    	ImageItemHolder holder; 
    	View rowView;
        // A new row is inflated and its views cached in a holder tag; a recycled row reuses the
        // holder and is fully rebound below.
        if (view == null) {
        	
        	holder = new ImageItemHolder();

            rowView = inflater.inflate(R.layout.layout_image_item, null);
            
            holder.nameView = (TextView) rowView.findViewById(R.id.name_view);
            holder.sizeView = (TextView) rowView.findViewById(R.id.size_view);
            
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.check_box);
            
            holder.listView = (ShowListView) rowView.findViewById(R.id.list_view);
            
            rowView.setTag(holder);
        }
        else {
        	
        	rowView = view;
        	holder = (ImageItemHolder) view.getTag();
        }
            
    	holder.item = this.items.get(i);
    	String name = holder.item.file.getName();
    	
    	rowView.setBackgroundColor(holder.item.item.getBackgroundColor());
    	
    	// Shows at most the first eight characters of the file name, e.g. "garden_plan.xml"
    	// becomes "garden_p".
    	holder.nameView.setText(name.substring(0, Math.min(8, name.length())));
    	holder.sizeView.setText(CustomApplication.formatSize(holder.item.file.length()));
    	
    	if (selectMode)
    		holder.checkBox.setVisibility(View.VISIBLE);
    	else
    		holder.checkBox.setVisibility(View.GONE);
    	
    	// Unboxes the stored flag, so every shown position needs a map entry. setItems supplies
    	// one for each row.
    	holder.checkBox.setChecked(this.checkedStates.get(i));
    	
    	// A fresh tree adapter is built on every bind, recycled rows included. Its toggle and
    	// expand callbacks are empty because the preview takes no input.
    	TreeItemAdapter treeAdapter = new TreeItemAdapter(this.activity) {
    		
    		@Override
    		protected void onItemToggled(boolean expanded, OptionItem item) {}
    		
    		@Override
    		protected void onItemExpanded(int position) {}
    	};
    	treeAdapter.setData(holder.item, 8, false, false);
    	treeAdapter.reload(holder.item.item.isCentered(),
				holder.item.item.isOptionsShown(), 
				holder.item.item.isRemarkShown(), 
				holder.item.item.isRootHidden(),
				true);
    	
    	// Draws the preview at 0.4 of normal size.
    	treeAdapter.setScale(0.4f);
    	
    	holder.listView.setAdapter(treeAdapter);
		// Disabling the nested list, making it unfocusable and giving it a transparent selector
		// keeps it from taking focus or showing a selection highlight.
		holder.listView.setEnabled(false);
		holder.listView.setFocusable(false);
    	holder.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        return rowView;  
    } 

}
