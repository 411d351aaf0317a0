/*
 * Callback with two hooks, one for approving and one for rejecting an OdDatum.
 */
package com.solmerio.sclfamily.callbacks;

import com.solmerio.sclfamily.network.OdDatum;

public interface OdActionListener {
	void onOdApproved(OdDatum odDatum);
	void onOdRejected(OdDatum odDatum);
}
