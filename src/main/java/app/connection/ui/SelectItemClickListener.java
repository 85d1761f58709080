/*
 * Makes one row the only selected one. Every true entry in the fragment's checkedStates is set to
 * false, the clicked position is set to true, selectionMade is raised and the adapter redraws.
 */
package app.connection.ui;

import android.view.View;

public class SelectItemClickListener implements View.OnClickListener{
    private final ServerListFragment.ServerAdapter adapter;
    private final int position;
    public SelectItemClickListener(ServerListFragment.ServerAdapter adapter, int position){
        this.adapter=adapter;
        this.position=position;
    }
    @Override
    public void onClick(View view) {
        System.out.println("arrayList:11= "+this.adapter.fragment.checkedStates.size());
        this.adapter.fragment.selectionMade=true;
        // Only keys 0 to size minus one are visited; e.g. states {0:false, 1:true, 2:false} and a
        // click on 2 end as {0:false, 1:false, 2:true}.
        for(int i=0;i<this.adapter.fragment.checkedStates.size();i++) {
            if(this.adapter.fragment.checkedStates.get(i)) this.adapter.fragment.checkedStates.put(i, false);
        }
        System.out.println("arrayList:2= "+this.adapter.fragment.checkedStates.size()+","+this.adapter.fragment.checkedStates.get(position));
        this.adapter.fragment.checkedStates.put( position, true);
        System.out.println("arrayList:3= "+this.adapter.fragment.checkedStates.size()+","+this.adapter.fragment.checkedStates.get(position));
        // A full redraw lets rows bound earlier pick up the changed states, including the row that
        // lost its selection.
        this.adapter.notifyDataSetChanged();
    }
}
