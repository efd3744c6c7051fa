/*
 * Stores offers in a map keyed by OfferId, returns them as a list of coupons and can drop those
 * whose end date has passed.
 */
package pt.staples.app.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pt.staples.app.custom.utils.StaplesUtils;

public class CouponOfferList {
	public CouponOfferList() {
		localOffers = new HashMap<Integer, CouponOffer>();
	}

	private HashMap<Integer, CouponOffer> localOffers;

	public void addOffer(CouponOffer offer) {
		// A second offer with the same OfferId replaces the first.
		localOffers.put(offer.OfferId, offer);
	}

	public boolean hasLocalOffer(int offerId) {
		return localOffers.containsKey(offerId);
	}

	/**
	 * Order follows the HashMap's key iteration, not the order offers were added.
	 */
	public List<Coupon> getCouponList() {
		List<Coupon> res = new ArrayList<Coupon>(localOffers.size());
		List<Integer> keyList = new ArrayList<Integer>(localOffers.keySet());
		for (Integer key : keyList) {
			res.add(localOffers.get(key));
		}
		return res;
	}

	public int size() {
		return localOffers.size();
	}

	/**
	 * Removing through the key-set iterator removes the entry from the map itself; each EndDate is
	 * parsed and compared with the current clock time.
	 */
	public void removeInvalidEntries() {
		Set<Integer> keys = localOffers.keySet();
		Iterator<Integer> iterator = keys.iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			CouponOffer offer = localOffers.get(key);

			Date endDate = StaplesUtils.parseDate(offer.EndDate);

			if (System.currentTimeMillis() > endDate.getTime()) {
				iterator.remove();
			}
		}
	}
}
