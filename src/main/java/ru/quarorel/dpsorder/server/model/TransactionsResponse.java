/*
 * Wraps a list of loyalty card transactions; the list starts empty, so a fresh instance returns an
 * empty list, not null.
 */
package ru.quarorel.dpsorder.server.model;

import java.util.ArrayList;
import java.util.List;

public class TransactionsResponse {

  private List<LoyaltyCardTransaction> transactions = new ArrayList<>();

  public List<LoyaltyCardTransaction> getTransactions() {
    return transactions;
  }
}
