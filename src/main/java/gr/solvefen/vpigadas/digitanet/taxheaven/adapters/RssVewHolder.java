/*
 * Shows an RSS item's name and, on tap, opens ShowAlert with the adapter's title as label, the
 * name as title and the description as subtitle, cut to at most 50000 characters.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;
import gr.solvefen.vpigadas.digitanet.taxheaven.ShowAlert;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss.RssGetterSetter;

class RssVewHolder extends RecyclerView.ViewHolder {

    private Context context;

    private TextView textView;

    private String title;

    RssVewHolder(Context context, String title, View itemView) {
        super(itemView);
        this.context = context;
        this.title = title;
        textView = itemView.findViewById(R.id.holder_list_text);
    }

    /**
     * The description is read when the row is tapped, not when it is bound. It must be non-null,
     * since its length is taken.
     */
    void setValues(final RssGetterSetter rss) {
        textView.setText(rss.getName());

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowAlert.class);

                intent.putExtra("actionActivity", title);
                intent.putExtra("actionTitle", rss.getName());
                // Long descriptions are cut to keep the intent extras small
                if (rss.getDescription().length() > 50000) {
                    // A 60000-character description sends characters 0 to 49999. One of exactly
                    // 50000 goes through whole by the else branch.
                    intent.putExtra("actionSubtitle", rss.getDescription().substring(0, 50000));
                } else {
                    intent.putExtra("actionSubtitle", rss.getDescription());
                }

                context.startActivity(intent);
            }
        });
    }
}
