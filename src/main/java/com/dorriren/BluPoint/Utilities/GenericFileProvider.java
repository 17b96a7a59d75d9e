/*
 * Empty androidx FileProvider subclass that inherits all of its behaviour unchanged.
 */
package com.dorriren.BluPoint.Utilities;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
