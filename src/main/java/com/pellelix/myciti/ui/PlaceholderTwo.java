/*
 * Declares an empty package-private class with no members at all.
 */
package com.pellelix.myciti.ui;

class PlaceholderTwo {}
