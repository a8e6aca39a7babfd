/*
 * Lists books from the Firebase node given by FirebaseUtil.getMainBookRef as a two-column grid of
 * cover cells, depending on sign-in, network and subscription status. onCreateView reads the
 * status from MainActivity and calls checkPremium, which builds a FirebaseUI adapter only for the
 * active statuses and otherwise shows a message; a later status event runs the same check again.
 * Tapping a cell opens a PDF for a one-chapter book, or swaps a BookChapterFragment into this
 * fragment's own frame, and a matching ViewpagerPos event removes it again. The static
 * isFragmentVisible flag and slot 4 of MainActivity.titles record which of the two screens is
 * showing.
 */
package com.melsatra.jcp.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Adapters.MainBookHolder;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.Book;
import com.melsatra.jcp.Models.BookList;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link UltimateBaseFragment} subclass.
 */
public class BookListFragment extends UltimateBaseFragment {
    private final String TAG = "BookListFragment";
    private RecyclerView bookRV;
    private TextView noBookTV;
    private RelativeLayout loading;
    private FrameLayout bookListFrame;
    private RecyclerView.Adapter<MainBookHolder> mAdapter;
    /**
     * Static, so every instance shares it and other classes can read it. It is true while a
     * chapter child is in the frame: it is set when a chapter list opens and on resume, and
     * cleared when the child is removed and on pause.
     */
    public static boolean isFragmentVisible;
    public BookListFragment() {
        // Required empty public constructor
    }

    public static BookListFragment newInstance() {
        return new BookListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_list, container, false);
        bookListFrame = view.findViewById(R.id.booklistFrameLayout);
        bookRV = view.findViewById(R.id.books_list_rv);
        loading = view.findViewById(R.id.book_list_loading_layout);
        setupViews(view);
        // subStatus is the inherited field that checkPremium switches on; onSubStatusEvent
        // replaces it when a newer status arrives.
        subStatus = MainActivity.getSubscriptionStatus();

        int columnCount = 2;
        bookRV.setLayoutManager(new GridLayoutManager(mContext, columnCount));

        noBookTV = view.findViewById(R.id.books_list_no_post);
        //Check user is login or not
        if (FirebaseUtil.getCurrentUser() != null) {
            checkPremium();

        }else {
            //Show login required error
            loading.setVisibility(View.GONE);
            noBookTV.setText(getString(R.string.subscription_login_required));
            noBookTV.setVisibility(View.VISIBLE);
        }
        //Show no internet connection error
        if (!BasicUtil.getOnlineStatus(mContext)){
            loading.setVisibility(View.GONE);
            noBookTV.setText(getString(R.string.login_no_internet_connection));
            noBookTV.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Check premium users
     */
    private void checkPremium(){
        // ACTIVE and ACTIVE_END both load the book list. Every other status, and a null one, hides
        // the loading layout and shows a message: PAST_DUE, LOGIN_REQUIRE and NONE each have their
        // own text, and ERROR or any other value gets the generic one.
        if (subStatus != null){
            switch (subStatus) {
                case ACTIVE:
                    setupAdapter();
                    break;
                case ACTIVE_END:
                    setupAdapter();
                    break;
                case PAST_DUE:
                    //Show past due error
                    loading.setVisibility(View.GONE);
                    noBookTV.setText(getString(R.string.error_past_due));
                    noBookTV.setVisibility(View.VISIBLE);
                    break;
                case LOGIN_REQUIRE:
                    //Show login required error
                    loading.setVisibility(View.GONE);
                    noBookTV.setText(getString(R.string.error_login_required));
                    noBookTV.setVisibility(View.VISIBLE);
                    break;
                case NONE:
                    //Show no book found error
                    loading.setVisibility(View.GONE);
                    noBookTV.setText(getString(R.string.books_list_no_book));
                    noBookTV.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    //Show generic error
                    loading.setVisibility(View.GONE);
                    noBookTV.setText(getString(R.string.error_others));
                    noBookTV.setVisibility(View.VISIBLE);
                    break;
                default:
                    //Show generic error
                    loading.setVisibility(View.GONE);
                    noBookTV.setText(getString(R.string.error_others));
                    noBookTV.setVisibility(View.VISIBLE);
                    Log.e(TAG, "Invalid Sub status");
                    break;
            }
        }else {
            //Show generic error
            loading.setVisibility(View.GONE);
            noBookTV.setText(getString(R.string.error_others));
            noBookTV.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Setup firebase recycler adapter
     */
    private void setupAdapter(){
        // Any adapter built earlier is released first, because onSubStatusEvent can call this
        // again while a list is already bound; on the first call mAdapter is still null.
        FirebaseUtil.releaseAdapter(this, mAdapter);
        mAdapter = getFirebaseRecyclerAdapter(FirebaseUtil.getMainBookRef());
        // Hides the empty message once FirebaseUI inserts at least one item; onDataChanged also
        // sets its visibility after each batch of changes.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (itemCount > 0){
                    noBookTV.setVisibility(View.GONE);
                }else {
                    noBookTV.setVisibility(View.VISIBLE);
                }
            }
        });
        if (mAdapter != null){
            bookRV.setAdapter(mAdapter);
        }else {
            //Show no book found error
            loading.setVisibility(View.GONE);
            noBookTV.setText(getString(R.string.books_list_no_book));
            noBookTV.setVisibility(View.VISIBLE);
        }
    }

    private FirebaseRecyclerAdapter<BookList, MainBookHolder> getFirebaseRecyclerAdapter(Query query) {
        // With this fragment as lifecycle owner, FirebaseUI starts and stops listening with the
        // fragment's lifecycle; only setupAdapter stops an adapter that it replaces.
        FirebaseRecyclerOptions<BookList> options = new FirebaseRecyclerOptions.Builder<BookList>()
                .setLifecycleOwner(this)
                .setQuery(query, new SnapshotParser<BookList>() {
                    // Builds each BookList by hand. mainCover and mainTitle are cast to String,
                    // which stays null when a field is absent, and every child under chapters
                    // becomes a Book in snapshot order. A book with no chapters node gets an empty
                    // list.
                    @NonNull
                    @Override
                    public BookList parseSnapshot(@NonNull DataSnapshot snapshot) {
                        ArrayList<Book> books = new ArrayList<>();
                        String mainCover = (String) snapshot.child("mainCover").getValue();
                        String mainTitle = (String) snapshot.child("mainTitle").getValue();
                        for (DataSnapshot childSnapshot : snapshot.child("/chapters").getChildren()) {
                            Book book = childSnapshot.getValue(Book.class);
                            books.add(book);
                        }
                        return new BookList(mainCover, mainTitle, books);
                    }
                })
                .build();

        return new FirebaseRecyclerAdapter<BookList, MainBookHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull MainBookHolder holder, int position, @NonNull final BookList bookList) {
                // The position is passed so that setupPost can read this row's database key; the
                // last argument is always null here.
                setupPost(holder, bookList, position, null);
            }

            @Override
            public MainBookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.book_cell, parent, false);

                // Each cell is half the screen height. For example, a 1920 px screen gives
                // 960 px cells.
                int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        screenHeight / 2));

                return new MainBookHolder(view);
            }

            // FirebaseUI calls this after each batch of updates, including the first load. That
            // makes it the place where the loading layout is hidden even when the query returns
            // nothing.
            @Override
            public void onDataChanged() {
                //Stop loading indicator
                loading.setVisibility(View.GONE);
                //Show no book found error
                if (getItemCount() == 0) {
                    noBookTV.setText(getString(R.string.books_list_no_book));
                    noBookTV.setVisibility(View.VISIBLE);

                } else {
                    noBookTV.setVisibility(View.GONE);
                }

            }
        };
    }

    /**
     * Fills one cell from its BookList and sets what a tap does. requiredPos is the adapter
     * position, used to read the row's key through FirebaseRecyclerAdapter.getRef.
     */
    private void setupPost(final MainBookHolder holder, final BookList bookList,
                           final int requiredPos, final String likeKey) {

        holder.setBookCover(bookList.getMainCover());
        holder.setBookTitle(bookList.getMainTitle());

        //Get selected post key
        String selectedBook;
        if (mAdapter instanceof FirebaseRecyclerAdapter) {
            selectedBook = ((FirebaseRecyclerAdapter) mAdapter).getRef(requiredPos).getKey();
        }

        holder.setBookClickListener(new MainBookHolder.MainCoverClickListener() {

            @Override
            public void viewSelectedBook() {
                //If one chapter:go to pdf viewer, otherwise:go to chapter list
                if (bookList.getBookCount() != 0 && bookList.getBookCount() == 1) {
                    DialogUtil.pdfViewer(mContext, bookList.getBooks().get(0).getBookUrl());
                } else {
                    // The child fragment manager keeps the chapter grid inside this fragment's
                    // booklistFrameLayout. The commit adds no back-stack entry, so the grid leaves
                    // only when onViewpagerPosEvent removes it.
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    bookListFrame.setClickable(true);
                    BookChapterFragment fragment = BookChapterFragment.newInstance();
                    Bundle bundle = new Bundle();
                    // Stored as a Serializable under the same "chapters" key that
                    // BookChapterFragment reads; the two sides must agree on it.
                    bundle.putSerializable("chapters", bookList.getBooks());
                    fragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
                    transaction.replace(R.id.booklistFrameLayout, fragment).commit();
                    // Marks the chapter screen as open so that the next matching ViewpagerPos
                    // event removes it.
                    isFragmentVisible = true;

                    setMainTitle(mContext.getString(R.string.book_chapter_main_title));
                }
            }
        });
    }

    /**
     * Delivered on the main thread so that the view and fragment changes below run on the UI
     * thread. Only a ViewpagerPos with pos 4 removes the child, and only while a
     * BookChapterFragment fills the frame and the flag is set; the book list title is then
     * restored. Any other event leaves the screen unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewpagerPosEvent(ViewpagerPos event) {
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.booklistFrameLayout);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        //If current fragment is the chapter list->back to book list, else not consume the event
        if (event.pos == 4 && currentFragment != null && currentFragment instanceof BookChapterFragment &&
                isFragmentVisible) {
            bookListFrame.setClickable(false);
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
            transaction.remove(currentFragment).commit();
            isFragmentVisible = false;

            setMainTitle(mContext.getString(R.string.booklist_title));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //Check whether a child fragment is on display or not
        Fragment childFragment = getChildFragmentManager().findFragmentById(R.id.booklistFrameLayout);
        if (childFragment != null) {
            isFragmentVisible = true;
        } else {
            isFragmentVisible = false;
        }
    }

    @Override
    public void onPause() {
        // Cleared before the superclass call, so no ViewpagerPos event can remove the chapter list
        // while the fragment is paused.
        isFragmentVisible = false;
        super.onPause();
    }

    /**
     * Subscription status event
     * @param status
     */
    @Subscribe
    public void onSubStatusEvent(StatusUtil.SUB_STATUS status) {
        // Stores the new status and runs checkPremium again, so an active status rebuilds the
        // adapter and any other status shows its message.
        subStatus = status;
        checkPremium();
    }

    /**
     * Set main title
     * @param title
     */
    private void setMainTitle(String title){
        // Writes the title into slot 4 of the static MainActivity.titles array, then posts a
        // ViewpagerPos event on the default bus. Its pos of 36 differs from the 4 that
        // onViewpagerPosEvent acts on, so this post never removes this fragment's own child.
        MainActivity.titles[4] = title;
        EventBus.getDefault().post(new ViewpagerPos(36));
    }

}
