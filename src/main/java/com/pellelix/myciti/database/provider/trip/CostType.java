/*
 * Trip cost kinds, stored by ordinal, so their order must stay fixed.
 */
package com.pellelix.myciti.database.provider.trip;

public enum CostType {
    Unknown, Points, Money
}
