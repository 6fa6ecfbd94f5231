/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pellelix.myciti.database.provider;

class UnusedProviderTag {

}
