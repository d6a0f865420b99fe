package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by name: the app's mapper, which brings in the libraries'.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zenlatix.ghlskippers.DataBinderMapperImpl());
  }
}
