/*
 * One card of a numbered deck. Its state lives in SharedPreferences under keys of the form
 * carta_<field>_<Baraja>_<Index>. load builds the list of up to 100 cards for editing.
 * countDisponibles, restoreBaraja and nextCarta draw cards straight from the stored flags, all
 * sharing one enabled rule based on FREE_CARDS, GameShop.is_purchased and the stored flag.
 * Parcelable support lets a Carta be passed between components.
 */
package com.android.game.helper;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

public class Carta implements Parcelable {
	public int Index;
	public int Baraja;
	public boolean IsMultiline;
	public String Text;
	public boolean IsEditable;
	public boolean IsEnabled;
	public boolean IsCogida;
	public boolean IsHot;
	
	public Carta() {}
	
	/**
	 * Fields are read in the exact order writeToParcel writes them: five booleans, then Index,
	 * Baraja and Text. The array length must match on both sides.
	 */
	public Carta(Parcel in) {
		boolean[] booleans = new boolean[5];
		in.readBooleanArray(booleans);
		IsMultiline = booleans[0];
		IsEditable = booleans[1];
		IsEnabled = booleans[2];
		IsCogida = booleans[3];
		IsHot = booleans[4];
        Index = in.readInt();
        Baraja = in.readInt();
        Text = in.readString();
    }
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		boolean[] booleans = new boolean[5];
		booleans[0] = IsMultiline;
		booleans[1] = IsEditable;
		booleans[2] = IsEnabled;
		booleans[3] = IsCogida;
		booleans[4] = IsHot;
		dest.writeBooleanArray(booleans);
		dest.writeInt(Index);
		dest.writeInt(Baraja);
		dest.writeString(Text);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Carta createFromParcel(Parcel in) {
            return new Carta(in);
        }
        
        public Carta[] newArray(int size) {
            return new Carta[size];
        }
    };
	
	/**
	 * How many predefined cards, counted from index 0, can be enabled without
	 * GameShop.is_purchased.
	 */
	private static final int FREE_CARDS = 6;
	
	/**
	 * This only stages values on the caller's editor, so the caller must commit it. Text is stored
	 * only for editable cards, because load takes predefined text from the array.
	 */
	public void commit(SharedPreferences.Editor e) {
		e.putBoolean(String.format("carta_enabled_%d_%d", Baraja, Index), IsEnabled);
		e.putBoolean(String.format("carta_cogida_%d_%d", Baraja, Index), IsCogida);
		e.putBoolean(String.format("carta_hot_%d_%d", Baraja, Index), IsHot);
		if (IsEditable) {
			e.putString(String.format("carta_text_%d_%d", Baraja, Index), Text);
		}
	}
	
	public static ArrayList<Carta> load(SharedPreferences settings, int baraja, String[] predefinedText, String[] predefinedHot, boolean isMultiline) {
		ArrayList<Carta> items = new ArrayList<Carta>();
		// Each slot is either a predefined card, a custom slot read from preferences when
		// purchased, or a blank custom slot. predefinedHot must be at least as long as
		// predefinedText.
		for (int i=0; i<100; i++) {
			Carta carta = new Carta();
			carta.Index = i;
			carta.Baraja = baraja;
			carta.IsMultiline = isMultiline;
			carta.IsCogida = settings.getBoolean(String.format("carta_cogida_%d_%d", baraja, i), false);
			if (i < predefinedText.length) {
				carta.IsEditable = false;
				carta.Text = predefinedText[i];
				// For example, index 7 without the purchase is disabled whatever is stored; within
				// the free range, a missing flag means enabled.
				carta.IsEnabled = (i < FREE_CARDS || GameShop.is_purchased) ? settings.getBoolean(String.format("carta_enabled_%d_%d", baraja, i), true) : false;
				if (predefinedHot[i].compareTo("") == 0) { // -- empty hot entry: card defaults to hot -- //
	                carta.IsHot = settings.getBoolean(String.format("carta_hot_%d_%d", baraja, i), true);
				} else {
	                carta.IsHot = settings.getBoolean(String.format("carta_hot_%d_%d", baraja, i), false);
				}
			} else if (GameShop.is_purchased) {
				carta.IsEditable = true;
                carta.Text = settings.getString(String.format("carta_text_%d_%d", baraja, i), "");
                // A custom slot is enabled only if it has text and its stored flag, off by
                // default, is set.
                carta.IsEnabled = (carta.Text.compareTo("") != 0) ? settings.getBoolean(String.format("carta_enabled_%d_%d", baraja, i), false) : false;
                carta.IsHot = settings.getBoolean(String.format("carta_hot_%d_%d", baraja, i), false);
			} else {
				carta.IsEditable = true;
				carta.Text = "";
                carta.IsEnabled = false;
                carta.IsHot = false;
			}
			items.add(carta);
		}
		// -- remove trailing empty cards -- //
		while (true) {
			int end = items.size() - 1;
			Carta carta = items.get(end);
			if (carta.Text.compareTo("") != 0) break;
			items.remove(end);
		}
		// Example: with 10 predefined texts and no purchase, slots 10 to 99 are dropped, and then
		// one blank card with Index 10 is added for the user to fill.
		addEmptyItem(items);
		return items;
	}
	
	/**
	 * Appends one blank editable card unless the list holds 100 or already ends blank. The list
	 * must not be empty.
	 */
	public static void addEmptyItem(ArrayList<Carta> items) {
		if (items.size() < 100) {
			Carta lastCarta = items.get(items.size() - 1);
			if (lastCarta.Text.compareTo("") != 0) {
				Carta carta = new Carta();
				carta.Index = lastCarta.Index + 1;
				carta.Baraja = lastCarta.Baraja;
				carta.IsMultiline = lastCarta.IsMultiline;
				carta.IsEditable = true;
				carta.Text = "";
				items.add(carta);
			}
		}
	}
	
	/**
	 * Unlike load, a custom slot here is judged only by its stored enabled flag, not by its text.
	 */
	public static int countDisponibles(SharedPreferences settings, int baraja, int predefinedSize) {
		int disponibles = 0;
		for (int i=0; i<100; i++) {
			boolean enabled = (i < predefinedSize) ? ((i < FREE_CARDS || GameShop.is_purchased) ? settings.getBoolean(String.format("carta_enabled_%d_%d", baraja, i), true) : false) :
				                                                                                                           ((GameShop.is_purchased) ? settings.getBoolean(String.format("carta_enabled_%d_%d", baraja, i), false) : false);
			boolean cogida = settings.getBoolean(String.format("carta_cogida_%d_%d", baraja, i), false);
			if (enabled && !cogida) disponibles++;
		}
		return disponibles;
	}
	
	/**
	 * Clears every drawn flag with a synchronous commit and returns the size of the refilled deck.
	 */
	public static int restoreBaraja(SharedPreferences settings, int baraja, int predefinedSize) {
		int disponibles = 0;
		SharedPreferences.Editor editor = settings.edit();
		for (int i=0; i<100; i++) {
			boolean enabled = (i < predefinedSize) ? ((i < FREE_CARDS || GameShop.is_purchased) ? settings.getBoolean(String.format("carta_enabled_%d_%d", baraja, i), true) : false) :
				                                                                                                           ((GameShop.is_purchased) ? settings.getBoolean(String.format("carta_enabled_%d_%d", baraja, i), false) : false);
			editor.putBoolean(String.format("carta_cogida_%d_%d", baraja, i), false);
			if (enabled) disponibles++;
		}
		editor.commit();
		return disponibles;
	}
	
	public static int nextCarta(SharedPreferences settings, int baraja, int predefinedSize, Random rnd) {
		int disponibles = countDisponibles(settings, baraja, predefinedSize);
		if (disponibles < 1) disponibles = restoreBaraja(settings, baraja, predefinedSize);
		// The rank is 1-based among available slots, counted in index order. For example, with
		// slots 2, 5 and 9 available and rank 2, slot 5 is returned and marked drawn until the
		// next restore.
		int coger_num_carta = rnd.nextInt(disponibles) + 1;
		int num = 0;
		int num_carta = 0;
		for (int i=0; i<100; i++) {
			boolean enabled = (i < predefinedSize) ? ((i < FREE_CARDS || GameShop.is_purchased) ? settings.getBoolean(String.format("carta_enabled_%d_%d", baraja, i), true) : false) :
				                                                                                        ((GameShop.is_purchased) ? settings.getBoolean(String.format("carta_enabled_%d_%d", baraja, i), false) : false);
			boolean cogida = settings.getBoolean(String.format("carta_cogida_%d_%d", baraja, i), false);
			if (enabled && !cogida) {
				num++;
				if (num == coger_num_carta) {
					num_carta = i;
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(String.format("carta_cogida_%d_%d", baraja, i), true);
					editor.commit();
					break;
				}
			}
		}
		return num_carta;
	}
	
    /**
     * Works from the index alone, without building a Carta, using the same text sources as load.
     */
    public static String getText(SharedPreferences settings, int baraja, String[] predefinedText, int index) {
    	return (index < predefinedText.length) ? predefinedText[index] : ((GameShop.is_purchased) ? settings.getString(String.format("carta_text_%d_%d", baraja, index), "") : "");
    }
}
