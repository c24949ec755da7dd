/*
 * An array of transactions with a nullable LastRefreshed. Its keys match the field names.
 */
package edu.garvotor.d1ma3.Models;

public class _DragonCardTransactions {
    public _DragonCardTransaction[] Transactions;
    public Long LastRefreshed;
}
