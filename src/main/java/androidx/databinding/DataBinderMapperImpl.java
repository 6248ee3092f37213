/*
 * Builds the merged mapper with the app's own generated mapper as its only direct entry, added in
 * the package-private constructor that DataBindingUtil calls.
 */
package androidx.databinding;

/**
 * What the Android Gradle plugin generates for the app: the mapper DataBindingUtil creates in its
 * static initialiser (by this exact name). It merges the app's own mapper, whose
 * collectDependencies adds the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new air.ru.samis.pribyvalka63.DataBinderMapperImpl());
  }
}
