/*
 * The pomo form of StatFigures: pomos holds the matching pomos of the period, and lastPomos those
 * of the period before.
 */
package com.dorleto.utils.stathelper.stat;

import com.dorleto.pomo.Pomo;

import java.util.ArrayList;

/** Pomo statistics of a month or of the last 28 days: the pomos, the last period's, the figures. */
public class StatObject extends StatFigures {
  public ArrayList<Pomo> pomos = new ArrayList<>();
  public ArrayList<Pomo> lastPomos = new ArrayList<>();
}
