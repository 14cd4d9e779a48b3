/*
 * Holds one ranking row. The constructor takes the name first and the credit second, the reverse
 * of the field order.
 */
package app.pages.ranking.model;

public class CreditRankItem {
    public String credit;
    public String name;
    public CreditRankItem(String name,String credit) {
        this.credit = credit;
        this.name = name;
    }

    public String getCredit() {
        return credit;
    }

    public String getName() {
        return name;
    }
}
