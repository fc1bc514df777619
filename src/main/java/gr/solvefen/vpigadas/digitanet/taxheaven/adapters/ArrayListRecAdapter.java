/*
 * Feeds a RecyclerView from a list of string maps, inflating R.layout.holder_list for each row and
 * handing the map at that position to ArrayListVewHolder.setValues, which shows it and wires its
 * tap. The list passed in is held by reference, not copied, and addNewItems grows or replaces it
 * before redrawing every row.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class ArrayListRecAdapter extends RecyclerView.Adapter<ArrayListVewHolder> {

    private ArrayList<HashMap<String, String>> array = new ArrayList<>();

    private Context context;

    public ArrayListRecAdapter(Context context, ArrayList<HashMap<String, String>> array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public ArrayListVewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_list, parent, false);
        return new ArrayListVewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ArrayListVewHolder holder, int position) {
        holder.setValues(array.get(position));
    }

    @Override
    public int getItemCount() {
        return array.size();
    }

    /**
     * When rows already exist the new maps are appended one by one; when the current list is empty
     * newArray itself is adopted, so later appends go into the caller's list. Either way
     * notifyDataSetChanged redraws all rows, since no changed range is reported. newArray must be
     * non-null whenever rows already exist, because its isEmpty is called.
     */
    public void addNewItems(ArrayList<HashMap<String, String>> newArray){
        if (!array.isEmpty()){
            if (!newArray.isEmpty()){
                for (HashMap<String, String> newListItem : newArray){
                    array.add(newListItem);
                }
            }
        }else {
            array = newArray;
        }
        notifyDataSetChanged();
    }
}
