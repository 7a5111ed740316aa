// Stand-in for the Vellezo offerwall SDK: one product bought with offerwall points.
package co.vellezo.offerwall.integration.points.data;

public class Purchase {
    public String createdAt;
    public String brandName;
    public String productName;
    public int points;
    public String thumbnailUrl;
}
