// Stand-in for FirebaseUI for Firestore (its Firestore can't be had here): a RecyclerView adapter
// that lists a live query's documents between startListening and stopListening. Like FirebaseUI, it
// tells the list which rows were added, changed, moved or removed.
package com.firebase.ui.firestore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Each new query snapshot replaces the document list held in the shared ObservableSnapshotArray,
 * and DiffUtil compares the old and new lists by document id and data to drive row updates. Unlike
 * FirebaseUI, this stub has no onDataChanged or onError hooks and takes no lifecycle owner, so
 * startListening and stopListening must be called by hand.
 */
public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirestoreRecyclerOptions<T> options;
    private final ObservableSnapshotArray<T> snapshots;
    private ListenerRegistration registration;

    public FirestoreRecyclerAdapter(@NonNull FirestoreRecyclerOptions<T> options) {
        this.options = options;
        this.snapshots = new ObservableSnapshotArray<>(options.modelClass);
    }

    public void startListening() {
        if (registration != null) return;
        registration = options.query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                // The error argument is never examined here, whereas FirebaseUI passes a listener
                // error to the adapter's onError.
                List<DocumentSnapshot> before = snapshots.snapshots, after = value.getDocuments();
                snapshots.snapshots = after;
                DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return before.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return after.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldPosition, int newPosition) {
                        return before.get(oldPosition).getId().equals(after.get(newPosition).getId());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldPosition, int newPosition) {
                        return before.get(oldPosition).getData().equals(after.get(newPosition).getData());
                    }
                }).dispatchUpdatesTo(FirestoreRecyclerAdapter.this);
            }
        });
    }

    public void stopListening() {
        if (registration != null) registration.remove();
        registration = null;
        snapshots.snapshots = new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, snapshots.get(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);
}
