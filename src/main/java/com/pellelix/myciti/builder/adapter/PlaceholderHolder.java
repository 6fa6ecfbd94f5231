/*
 * Declares an empty package-private class with no members.
 */
package com.pellelix.myciti.builder.adapter;

class PlaceholderHolder {
}
