/*
 * Single-method callback that hands an OdDatum to whoever implements it.
 */
package com.solmerio.sclfamily.callbacks;

import com.solmerio.sclfamily.network.OdDatum;

public interface OdListener {
	void onOd(OdDatum odDatum);
}
