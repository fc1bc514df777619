/*
 * Shows a map's "title" value in the row's text view and, on tap, opens WebViewActivity with the
 * map's "url" and "title" as the actionUrl and actionTitle extras.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;
import gr.solvefen.vpigadas.digitanet.taxheaven.WebViewActivity;

import java.util.HashMap;

class ArrayListVewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView textView;

    ArrayListVewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        textView = itemView.findViewById(R.id.holder_list_text);
    }

    /**
     * Runs on every bind, so the click listener is replaced each time and captures the map now
     * bound. A recycled row therefore never opens an earlier item. A missing "url" or "title" key
     * simply puts a null extra.
     */
    void setValues(final HashMap<String, String> hashMap) {
        textView.setText(hashMap.get("title"));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);

                intent.putExtra("actionUrl", hashMap.get("url"));
                intent.putExtra("actionTitle", hashMap.get("title"));

                context.startActivity(intent);
            }
        });
    }
}
