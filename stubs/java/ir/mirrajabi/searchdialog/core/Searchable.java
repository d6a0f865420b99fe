// Stand-in for the search dialog library's Searchable interface, which no registry serves: only
// the member that the app's Document implements.
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}
