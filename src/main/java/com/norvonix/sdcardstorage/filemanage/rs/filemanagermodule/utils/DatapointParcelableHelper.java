/*
 * Declares a public class whose body has no fields or methods.
 */
package com.norvonix.sdcardstorage.filemanage.rs.filemanagermodule.utils;

public class DatapointParcelableHelper {

}
