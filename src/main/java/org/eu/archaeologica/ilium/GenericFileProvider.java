/*
 * Subclasses FileProvider with no overrides, so all behaviour comes from FileProvider.
 */
package org.eu.archaeologica.ilium;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
