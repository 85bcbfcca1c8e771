/*
 * Holds the string identifiers for three version control systems as public static fields.
 */
package com.fenvalio.projectcollector;

public class VersionControlNames {

    public static String Git = "git";
    public static String Subversion = "subversion";
    public static String Mercurial = "mercurial";
}
