/*
 * Subclasses androidx FileProvider without changes, so all file sharing behaviour is inherited.
 */
package za.co.zalvito.softscribe.providers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
