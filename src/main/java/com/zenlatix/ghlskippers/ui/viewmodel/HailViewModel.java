/*
 * Keeps one Hail in a MutableLiveData so screens can observe it, together with the hail direction
 * fixed at construction, which decides whether getHailNumber reads the in or the out number. The
 * constructor needs that direction, so the nested Factory carries the application and hail type
 * and passes them to each model it creates.
 */
package com.zenlatix.ghlskippers.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenlatix.ghlskippers.businessobjects.Hail;

/**
 * A wrapper around a Hail Object that allows
 * non-lifecycled observers to watch for the object to change.
 */
public class HailViewModel extends AndroidViewModel {

    /**
     * Fixed for the life of the model; any value other than IN, including null, makes
     * getHailNumber read the out number.
     */
    public Hail.HailType mHailType;
    public MutableLiveData<Hail> hail = new MutableLiveData<>();

    public HailViewModel(Application application, final Hail.HailType hailType) {
        super(application);
        mHailType = hailType;
    }

    public LiveData<Hail> getObservableHail() {
        return hail;
    }

    public void setHail(Hail hail){
        // setValue is the main-thread LiveData setter, so call this from the UI thread; observers
        // then receive the new hail.
        this.hail.setValue(hail);
    }

    /**
     * Returns 0 while no hail has been set, for example before the first setHail call.
     */
    public int getHailNumber(){
        if (this.hail.getValue() != null){
            if (mHailType == Hail.HailType.IN){
                return hail.getValue().getHailInNumber();
            } else {
                return hail.getValue().getHailOutNumber();
            }
        }
        return 0;
    }

    /**
     * Needed because the default factory cannot supply the hail type argument.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;

        private final Hail.HailType mHailType;

        @SuppressWarnings("unused")
        public Factory(@NonNull Application application, final Hail.HailType hailType) {
            mApplication = application;
            mHailType = hailType;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new HailViewModel(mApplication, mHailType);
        }
    }
}
