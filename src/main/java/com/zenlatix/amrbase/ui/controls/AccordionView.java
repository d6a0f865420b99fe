package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlatix.amrbase.R;

/**
 * Represents an optionally collapsible list of sections.
 *
 * Use AccordionSectionView to add each section.
 *
 * Attributes:
 * <ul>
 * <li>header_layout_id: id of the layout resource shown as the section header. Required.</li>
 * <li>header_layout_fold_button_id: id of the fold button in the header layout. Optional.</li>
 * <li>header_layout_label_id: id of the textview showing the section's title in the header layout. Required.</li>
 * <li>section_container: id of the layout resource wrapping each section. Required.</li>
 * <li>section_container_parent: id of the view group inside section_container that holds the section. Required.</li>
 * <li>section_bottom: Required.</li>
 * <li>single_section_mode: whether opening a section closes all others. Optional. Default is false.</li>
 * <li>initial_state_closed: whether all sections are closed when the view is inflated. Optional. Default is false.</li>
 * <li>initial_open_index: The index of the section to open as default. This will be ignored if initial_state_closed is true. Optional. Default is 0.
 * </ul>
 */
public class AccordionView extends LinearLayout {
    /**
     * Resource ids read from XML, where 0 means unset. headerFoldButton may stay 0, and then
     * headers get no click handling.
     */
    private int headerLayoutId, headerFoldButton;
    private int headerLabel;
    private int sectionContainer, sectionContainerParent, sectionBottom;
    private boolean singleSectionMode, initialStateClosed;
    private int initialOpenIndex;
    private boolean initialized = false;

    // These are the original children, not wrapped in new parents.
    private View[] children;
    private View[] wrappedChildren;
    private View[] headers;

    /**
     * Maps each original child's id to the container holding its header and wrapper. It is filled
     * in onFinishInflate.
     */
    private final SparseArray<View> sectionByChildId = new SparseArray<>();

    public AccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.accordion);
            headerLayoutId = a.getResourceId(R.styleable.accordion_header_layout_id, 0);
            headerFoldButton = a.getResourceId(R.styleable.accordion_header_layout_fold_button_id, 0);
            headerLabel = a.getResourceId(R.styleable.accordion_header_layout_label_id, 0);
            sectionContainer = a.getResourceId(R.styleable.accordion_section_container, 0);
            sectionContainerParent = a.getResourceId(R.styleable.accordion_section_container_parent, 0);
            sectionBottom = a.getResourceId(R.styleable.accordion_section_bottom, 0);
            singleSectionMode = a.getBoolean(R.styleable.accordion_single_section_mode, false);
            initialStateClosed = a.getBoolean(R.styleable.accordion_initial_state_closed, false);
            initialOpenIndex = a.getInt(R.styleable.accordion_initial_open_index, 0);
            a.recycle();
        }

        // Throwing here makes a layout that is missing a required attribute fail at inflation, not
        // on first use.
        if(headerLayoutId == 0 || headerLabel == 0 ||
                sectionContainer == 0 || sectionContainerParent == 0 ||
                sectionBottom == 0) {
            throw new IllegalArgumentException(
                    "Please set all header_layout_id,  header_layout_label_id, section_container, section_container_parent and section_bottom attributes.");
        }

        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Opens all sections in this view.
     */
    public void openAll() {
        for(View child : wrappedChildren) {
            child.setVisibility(VISIBLE);
        }
    }

    /**
     * Closes all sections in this view.
     */
    public void closeAll() {
        for(View child : wrappedChildren) {
            child.setVisibility(GONE);
        }
    }

    /**
     * Index i follows the order of the sections in XML. A section counts as open when its wrapper
     * is VISIBLE.
     */
    public boolean[] getOpenStates() {
        boolean[] openStates = new boolean[headers.length];
        for(int i = 0; i < headers.length; i++) {
            openStates[i] = (wrappedChildren[i].getVisibility() == VISIBLE);
        }
        return openStates;
    }

    /**
     * openStates needs at least one entry per section.
     */
    public void setOpenStates(boolean[] openStates) {
        for(int i = 0; i < headers.length; i++) {
            setOpenState(i, openStates[i]);
        }
    }

    public void setOpenState(int index, boolean open) {
        wrappedChildren[index].setVisibility(open ? VISIBLE : GONE);
        View header = headers[index];
        // The fold button state is mirrored only when it is a ToggleImageLabeledButton.
        View toggleButton = header.findViewById(headerFoldButton);
        if(toggleButton instanceof ToggleImageLabeledButton) {
            ((ToggleImageLabeledButton) toggleButton).setState(wrappedChildren[index].getVisibility() == VISIBLE);
        }
    }

    /**
     * Sets the visibility of the section at a given index
     * @param index The index of the section's header and footer
     * @param visible Boolean indicating whether the visibility of the section
     */
    public void setVisibleByIndex(int index, boolean visible) {
        View header = getHeaderByIndex(index);
        // Out-of-range indexes are ignored.
        if (header == null) {
            return;
        }
        header.setVisibility(visible ? VISIBLE : GONE);
        // Hiding a header also closes its section, so no content shows without its header.
        if (!visible) {
            setOpenState(index, false);
        }
    }

    /**
     * Gets the header view indexed by @see index
     * @param index The index of the section
     * @return The view of the header, returns null if none found
     */
    public View getHeaderByIndex(int index) {
        if(index < 0 || headers.length <= index) {
            return null;
        }

        return headers[index];
    }

    /**
     * Sets the header text of the header indexed by index
     * @param index The index of the section
     * @param text The new header text
     */
    public void setHeaderTextByIndex(int index, String text) {
        View header = getHeaderByIndex(index);
        if (header != null) {
            TextView headerTextView = header.findViewById(this.headerLabel);
            headerTextView.setText(text);
        }
    }

    /**
     * Searches the wrappers in section order and returns the first match, so the earliest section
     * wins on duplicate ids. Returns null if there is no match.
     */
    public View getChildById(int id) {
        // Find the child in all children.
        for(int i = 0; i < wrappedChildren.length; i++) {
            View child = wrappedChildren[i].findViewById(id);
            if(child != null)
                return child;
        }

        return null;
    }

    public View getSectionByChildId(int id) {
        // Only direct section children are indexed, so nested ids return null here; use
        // getChildById for those.
        return sectionByChildId.get(id);
    }

    private View getView(LayoutInflater inflater, int index) {
        // Inflated without a parent, so the layout params are set explicitly below.
        View parent = inflater.inflate(sectionContainer, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT, 0);
        parent.setLayoutParams(params);

        // Add the section to the container
        ViewGroup containerParent = parent.findViewById(sectionContainerParent);
        containerParent.addView(children[index]);

        // Set default id
        if (parent.getId() == View.NO_ID)
            parent.setId(index);

        // Only initialOpenIndex starts open, unless initialStateClosed is set. An index outside
        // the section range leaves every section closed.
        if(initialStateClosed || (index != initialOpenIndex))
            parent.setVisibility(GONE);

        return parent;
    }

    private View getViewHeader(LayoutInflater inflater, final int index) {
        View header = inflater.inflate(headerLayoutId, null);
        TextView label = header.findViewById(headerLabel);
        // Every child must be an AccordionSectionView, or this cast throws.
        String headerTitle = ((AccordionSectionView) children[index]).getHeaderTitle();
        label.setText(headerTitle);

        if(headerFoldButton == 0) {
            return header;
        }

        final View button = header.findViewById(headerFoldButton);
        // Reads wrappedChildren[index], so getView must run for this index before getViewHeader.
        if(button instanceof ToggleImageLabeledButton)
            ((ToggleImageLabeledButton) button).setState(wrappedChildren[index].getVisibility() == VISIBLE);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if(wrappedChildren[index].getVisibility() == VISIBLE) {
                    wrappedChildren[index].setVisibility(GONE);
                } else {
                    // In single-section mode every header must hold a ToggleImageLabeledButton at
                    // headerFoldButton, or the casts below throw.
                    if(singleSectionMode) {
                        // Close everything else
                        for(View childView : wrappedChildren)
                            childView.setVisibility(GONE);
                        for(View h : headers) {
                            ToggleImageLabeledButton b = h.findViewById(headerFoldButton);
                            b.setState(false);
                        }
                        // Set the button to this index
                        ToggleImageLabeledButton b = headers[index].findViewById(headerFoldButton);
                        b.setState(true);
                    }

                    // Opened after the loop above, so the loop does not close it again.
                    wrappedChildren[index].setVisibility(VISIBLE);
                }
            }
        };
        button.setOnClickListener(listener);
        // A click anywhere on the header toggles too. The button state is resynced afterwards
        // because the shared listener only sets it in single-section mode.
        header.setOnClickListener(view -> {
            listener.onClick(view);
            if(button instanceof ToggleImageLabeledButton) {
                ((ToggleImageLabeledButton) button).setState(wrappedChildren[index].getVisibility() == VISIBLE);
            }
        });

        return header;
    }

    @Override
    protected void onFinishInflate() {
        // Guards against wrapping again if this runs twice, which would nest the already built
        // containers.
        if(this.initialized) {
            super.onFinishInflate();
            return;
        }

        // Set up the custom container sets.
        int childcount = getChildCount();
        children = new View[childcount];
        wrappedChildren = new View[childcount];
        headers = new View[childcount];
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i = 0; i < childcount; i++) {
            // Children are captured before removeAllViews detaches them, so they can be moved into
            // their wrappers.
            children[i] = getChildAt(i);
        }
        removeAllViews();

        for(int i = 0; i < childcount; i++) {
            // The wrapper is built first because getViewHeader reads its visibility for the
            // initial button state.
            wrappedChildren[i] = getView(inflater, i);
            View header = getViewHeader(inflater, i);
            headers[i] = header;

            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);

            container.addView(header);
            container.addView(wrappedChildren[i]);

            // Children without an id all share the key NO_ID, so only the last of them stays
            // reachable.
            sectionByChildId.put(children[i].getId(), container);

            addView(container);
        }

        this.initialized = true;
        super.onFinishInflate();
    }
}
