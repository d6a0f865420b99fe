/*
 * Lists the cached species identification documents in groups and opens one when tapped. onCreate
 * takes every Document and drops Help entries and uncached ones. It then shows either an
 * empty-state message or the list, and sorts by a group key taken from each URL and then by
 * display text. The result goes to an IEntityAdapter whose listener opens the cached file on a
 * click and, while binding rows, swaps the file-type icon for a fish or owl icon.
 */
package com.zenlatix.ghlskippers.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.adapters.DividerItemDecoration;
import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.businessobjects.Document;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.utility.FileUtility;
import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;

import java.util.Collections;
import java.util.List;

public class SpeciesIdentActivity extends AppCompatActivity {

    /**
     * The keys are matched as case-sensitive substrings of a document URL. KEY_OTHER is never
     * searched for; it is only the sort key for documents that match neither fish nor bird.
     */
    private static final String KEY_HELP = "Help";
    private static final String KEY_FISH = "Fish";
    private static final String KEY_OTHER = "Other";
    private static final String KEY_BIRD = "Bird";

    /** Up goes back to LandingActivity, the one screen that opens this one. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_species_ident);
        MyApplication.SetupActionBarBase(this);

        final List<Document> docs = Document.getAll();

        // Only keep the cached species identification files; Help documents are excluded.
        for (int x = docs.size() - 1; x >= 0; --x) {
            // Walking from the end means remove(x) shifts only entries that were already checked,
            // so none is skipped.
            if (docs.get(x).getUrl().contains(KEY_HELP) || !docs.get(x).isCached()) {
                docs.remove(x);
            }
        }
        // The two views are kept opposite: with nothing left after filtering only the message
        // shows, otherwise only the list.
        findViewById(R.id.txt_no_docs).setVisibility(docs.size() > 0 ? View.GONE:View.VISIBLE);
        findViewById(R.id.list).setVisibility(docs.size() != 0 ? View.VISIBLE:View.GONE);

        // Group keys compare as plain strings, so Bird sorts before Fish and Fish before Other.
        // For example, URLs containing Fish, Bird and neither come out in the order bird, fish,
        // other. A URL that contains both words counts as Fish, because the fish test runs first
        // here and in onBound.
        Collections.sort(docs, (first, second) -> {
            String url = first.getUrl();
            String firstKey;
            if (url.contains(KEY_FISH)) {
                firstKey = KEY_FISH;
            } else if (first.getUrl().contains(KEY_BIRD)) {
                firstKey = KEY_BIRD;
            } else {
                firstKey = KEY_OTHER;
            }
            url = second.getUrl();
            String secondKey;
            if (url.contains(KEY_FISH)) {
                secondKey = KEY_FISH;
            } else if (second.getUrl().contains(KEY_BIRD)) {
                secondKey = KEY_BIRD;
            } else {
                secondKey = KEY_OTHER;
            }
            // Within one group, documents fall back to alphabetical order of getDisplay.
            if (firstKey.compareTo(secondKey) == 0)
                return first.getDisplay().compareTo(second.getDisplay());
            else
                return firstKey.compareTo(secondKey);
        });
        // The adapter gets the already filtered and sorted list, and the listener methods below
        // index that same list.
        final IEntityAdapter adapter = new IEntityAdapter(docs, null, R.layout.listitem_document, new IEntityAdapter.ViewHolder.IIEntityViewHolderListener() {
            @Override
            public void onClick(IEntity entity) {
                Document doc = (Document) entity;
                // Opens the local cached copy, not the URL, which is why uncached documents were
                // filtered out.
                FileUtility.showDocument(SpeciesIdentActivity.this, doc.getCachePath());
            }

            @Override
            public boolean onLongClick(IEntity entity) {
                // Returning false leaves a long press unconsumed.
                return false;
            }

            @Override
            public void onBound(IEntityAdapter.ViewHolder viewHolder, int position) {
                // The file-type icon is the default, and a fish or bird match below overrides it.
                int iconId = FileUtility.getIconId(docs.get(position));
                // Use a fish or owl icon in place of the file type icon when the document matches.
                final String url = docs.get(position).getUrl();
                if (url.contains(KEY_FISH)) {
                    iconId = R.drawable.ic_fish_60;
                } else if (url.contains(KEY_BIRD)) {
                    iconId = R.drawable.ic_owl_60;
                }
                ((ImageView)viewHolder.itemView.findViewById(R.id.image_icon)).setImageDrawable(
                        ContextCompat.getDrawable(viewHolder.itemView.getContext(), iconId)
                );
            }
        });

        RecyclerView recyclerView = findViewById(R.id.list);
        // A vertical, non-reversed list with a divider between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }
}
