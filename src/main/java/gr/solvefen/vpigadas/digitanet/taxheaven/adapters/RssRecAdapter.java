/*
 * Feeds a RecyclerView from a list of RssGetterSetter items, one R.layout.holder_list row each,
 * handing each item to RssVewHolder. The title given once to the constructor reaches every holder
 * and becomes the label of the ShowAlert screen that a row opens.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss.RssGetterSetter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class RssRecAdapter extends RecyclerView.Adapter<RssVewHolder> {

    private List<RssGetterSetter> array = new ArrayList<>();

    private String title;

    private Context context;

    public RssRecAdapter(Context context, String title, List<RssGetterSetter> array) {
        this.context = context;
        this.array = array;
        this.title = title;
    }

    @Override
    public RssVewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_list, parent, false);
        // Every holder gets the same title, fixed when the adapter was built.
        return new RssVewHolder(context, title, view);
    }

    @Override
    public void onBindViewHolder(RssVewHolder holder, int position) {
        holder.setValues(array.get(position));
    }

    @Override
    public int getItemCount() {
        return array.size();
    }
}
