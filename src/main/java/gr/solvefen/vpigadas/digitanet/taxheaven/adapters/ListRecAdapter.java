/*
 * Feeds a RecyclerView from a list of strings, one R.layout.holder_list row each, passing the
 * string at each position to ListVewHolder. The holder shows the string and opens RssReader on
 * tap. The caller's list is held by reference and its size is read on every getItemCount.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class ListRecAdapter extends RecyclerView.Adapter<ListVewHolder> {

    private ArrayList<String> array = new ArrayList<>();

    private Context context;

    /**
     * array must be non-null, since getItemCount calls size on it directly.
     */
    public ListRecAdapter(Context context, ArrayList<String> array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public ListVewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_list, parent, false);
        return new ListVewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ListVewHolder holder, int position) {
        holder.setValues(array.get(position));
    }

    @Override
    public int getItemCount() {
        return array.size();
    }
}
