package com.zenlatix.ghlskippers.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenlatix.ghlskippers.MyApplication;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.db.entity.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@SuppressWarnings({"FieldCanBeLocal", "unused", "WeakerAccess"})
public class ListItemViewModel extends AndroidViewModel {

    // Fields are initialised in declaration order, before ALL below, so ALL must stay after them
    // or it would hold nulls.
    public ListItemInfo CatchAreaGmu = new ListItemInfo(
            "ListItem_CatchAreaGmu", R.string.catch_area_gmu, R.raw.listitem_catchareagmu);
    public ListItemInfo Buyer = new ListItemInfo(
            "ListItem_Buyer", R.string.listitem_buyer, R.raw.listitem_buyer);
    public ListItemInfo GearType = new ListItemInfo(
            "ListItem_GearType", R.string.gear_type, R.raw.listitem_geartype);
    public ListItemInfo EmService = new ListItemInfo(
            "ListItem_EmService", R.string.em_servicing, R.raw.listitem_emservice);
    public ListItemInfo HlFisheryOpening = new ListItemInfo(
            "ListItem_HlFisheryOpening", R.string.fishery_opening, R.raw.listitem_hlfisheryopening);
    public ListItemInfo HookTrapSize = new ListItemInfo(
            "ListItem_HookTrapSize", R.string.hook_trap_size, R.raw.listitem_hooktrapsize);
    public ListItemInfo HookTrapType = new ListItemInfo(
            "ListItem_HookTrapType", R.string.hook_trap_type, R.raw.listitem_hooktraptype);
    public ListItemInfo IphcReasonCode = new ListItemInfo(
            "ListItem_IphcReasonCode", R.string.iphc_reason_code, R.raw.listitem_iphcreasoncode);
    public ListItemInfo Location = new ListItemInfo(
            "ListItem_Location", R.string.location, R.raw.listitem_location);
    public ListItemInfo Port = new ListItemInfo(
            "ListItem_Port", R.string.port, R.raw.listitem_port);
    public ListItemInfo Skipper = new ListItemInfo(
            "ListItem_Skipper", R.string.skipper, R.raw.listitem_skipper);
    public ListItemInfo Species = new ListItemInfo(
            "ListItem_Species", R.string.species, R.raw.listitem_species);
    // The species lists all share one label, so toString cannot tell them apart.
    public ListItemInfo SpeciesBait = new ListItemInfo(
            "ListItem_SpeciesBait", R.string.species, R.raw.listitem_speciesbait);
    public ListItemInfo SpeciesHookLine = new ListItemInfo(
            "ListItem_SpeciesHookLine", R.string.species, R.raw.listitem_specieshookline);
    public ListItemInfo SpeciesRockfish = new ListItemInfo(
            "ListItem_SpeciesRockfish", R.string.species, R.raw.listitem_speciesrockfish);
    public ListItemInfo SpeciesTagged = new ListItemInfo(
            "ListItem_SpeciesTagged", R.string.species, R.raw.listitem_speciestagged);
    public ListItemInfo SpeciesTarget = new ListItemInfo(
            "ListItem_SpeciesTarget", R.string.species, R.raw.listitem_speciestarget);
    public ListItemInfo SpeciesFiles = new ListItemInfo(
            "ListItem_SpeciesFiles", R.string.species_files, R.raw.listitem_speciesfiles);
    public ListItemInfo TargetPriority = new ListItemInfo(
            "ListItem_TargetPriority", R.string.priority, R.raw.listitem_targetpriority);
    public ListItemInfo VesselGhl = new ListItemInfo(
            "ListItem_VesselGhl", R.string.vessel, R.raw.listitem_vesselghl);
    @SuppressWarnings("FieldCanBeLocal")
    public ListItemInfo Email = new ListItemInfo(
            "ListItem_Email", R.string.email, R.raw.listitem_email);

    // get looks only in this list, so a field left out here can never be found by type.
    public final List<ListItemInfo> ALL = Arrays.asList(
            CatchAreaGmu,
            Buyer,
            GearType,
            EmService,
            HlFisheryOpening,
            HookTrapSize,
            HookTrapType,
            IphcReasonCode,
            Skipper,
            Species,
            SpeciesBait,
            SpeciesHookLine,
            SpeciesRockfish,
            SpeciesTagged,
            SpeciesTarget,
            SpeciesFiles,
            TargetPriority,
            Email,
            VesselGhl,
            Location,
            Port
    );

    public ListItemViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        // Stops the lists of a cleared model from being kept and updated.
        for (ListItemInfo listItem : ALL)
            listItem.mListItems.removeObserver(listItem.mObserver);
    }

    /**
     * Get a complete List item object by a given list type.
     * @param type List type to find list. Do not include prefix, as it will be added.
     * @return a ListItemInfo object for the given type if exists, Null otherwise.
     */
    public ListItemInfo get(String type){
        for (ListItemInfo listItem: ALL){
            // The prefix is added here and the match is case-sensitive: pass "Port", not
            // "ListItem_Port".
            if (listItem.listType.equals("ListItem_" + type)){
                return listItem;
            }
        }
        return null;
    }

    /**
     * Get list items of the given type as a list of list items,
     * where a list is a list of other list items with a parent
     * matching the parent id specified.
     * @param itemType     List type to find list. Do not include prefix, as it will be added.
     * @param parentUid    Parent item unique identifier.
     * @return Returns an ArrayList of type ListItem.
     */
    public List<ListItem> get(String itemType, String parentUid){
        // An unknown type yields an empty list, never null.
        final ListItemInfo listItemInfo = get(itemType);
        final List<ListItem> responseList = new ArrayList<>();
        if (listItemInfo != null){
            for (ListItem item: listItemInfo.listItems){
                // With a null parentUid every item is returned. Otherwise an item is kept when its
                // parent matches ignoring case, or when it has no parent at all (null or empty),
                // so parentless items show under every parent.
                if (parentUid != null){
                    if (!uidEquals(parentUid, item.getParentUid())){
                        if (item.getParentUid() != null){
                            if (item.getParentUid().length() != 0){
                                continue;
                            }
                        }
                    }
                }
                responseList.add(item);
            }
        }
        return responseList;
    }

    // Two nulls count as equal and one null as unequal; otherwise case is ignored, using the
    // default locale for lower-casing.
    public static boolean uidEquals(String a, String b){
        if (a == null && b == null){
            return true;
        }
        if (a == null || b == null){
            return false;
        }
        return Objects.equals(a.toLowerCase(), b.toLowerCase());
    }

    /**
     * Get list list item display names of the given type as a list of display names,
     * where a list is a list of other list items with a parent
     * matching the parent id specified.
     * @param itemType     List type to find list. Do not include prefix, as it will be added.
     * @param parentUid    Parent item unique identifier.
     * @return Returns an ArrayList of String display values.
     */
    public List<String> getNames(String itemType, String parentUid){
        final List<String> responseList = new ArrayList<>();
        // Names keep the order and filtering of get(itemType, parentUid).
        for (ListItem item: get(itemType, parentUid)){
            responseList.add(item.getDisplay());
        }
        return responseList;
    }

    public static class ListItemInfo {
        @SuppressWarnings("WeakerAccess")
        public final String listType;
        public final int listNameResource;
        public final int listRawResource;
        public final LiveData<List<ListItem>> mListItems;
        public final List<ListItem> listItems = new ArrayList<>();
        private final Observer<List<ListItem>> mObserver;
        private ListItemInfo(String name, final int listNameResource, final int listRawResource) {
            this.listType = name;
            this.listNameResource = listNameResource;
            this.listRawResource = listRawResource;
            // Every ListItemViewModel builds its own set of these, and each one loads its list
            // from the repository at construction.
            this.mListItems = MyApplication.getRepository().loadListItems(name);
            // The observer is removed when the model is cleared, and each emission replaces the
            // list; until the first emission listItems is empty.
            mObserver =
                    list -> {
                        if (list != null) {
                            listItems.clear();
                            listItems.addAll(list);
                        }
                    };
            mListItems.observeForever(mObserver);
        }

        @NonNull
        @Override
        public String toString(){
            // Shows the localised list name from the application, not the list type.
            return MyApplication.getInstance().getString(listNameResource);
        }
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;

        @SuppressWarnings("unused")
        public Factory(@NonNull Application application) {
            mApplication = application;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ListItemViewModel(mApplication);
        }
    }
}
