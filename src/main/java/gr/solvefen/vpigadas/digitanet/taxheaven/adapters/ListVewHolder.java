/*
 * Binds one string to the row's text view and makes a tap start RssReader with that string as the
 * actionUrl extra.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;
import gr.solvefen.vpigadas.digitanet.taxheaven.RssReader;

class ListVewHolder extends RecyclerView.ViewHolder {

    /**
     * The adapter's context, used to start RssReader; it is not taken from the row view.
     */
    private Context context;

    private TextView textView;

    ListVewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        textView = itemView.findViewById(R.id.holder_list_text);
    }

    /**
     * The row text doubles as the actionUrl for RssReader, so what is shown is what gets sent.
     */
    void setValues(final String text) {
        textView.setText(text);

        // The listener is set anew on every bind and captures the current text, so a recycled row
        // never opens an earlier item's URL.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RssReader.class);

                intent.putExtra("actionUrl", text);

                context.startActivity(intent);
            }
        });
    }
}
