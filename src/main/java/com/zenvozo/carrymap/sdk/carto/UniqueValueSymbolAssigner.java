package com.zenvozo.carrymap.sdk.carto;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

/**
 * The symbol assigner that associates features with symbols according to the
 * values of their attributes. Unique field values are associated with symbols
 * in a table; a default symbol can be set as well.
 */
public final class UniqueValueSymbolAssigner extends SymbolAssigner {

	/**
	 * Creates a new native assigner; the other constructor wraps an existing handle.
	 */
	public UniqueValueSymbolAssigner() {
		super(Native.UniqueValueSymbolAssignerCreate());
	}

	public UniqueValueSymbolAssigner(long handle) {
		super(handle);
	}

	public Symbol getDefaultEntrySymbol() {
		long handle = Native.UniqueValueSymbolAssignerGetDefaultSymbol(getHandle());
		if (handle != 0) {
			return Symbol.create(handle);
		}
		return null;
	}

	/**
	 * The symbol's handle is read directly, so a null symbol throws NullPointerException.
	 */
	public void setDefaultEntrySymbol(Symbol symbol) {
		Native.UniqueValueSymbolAssignerSetDefaultSymbol(getHandle(), symbol.getHandle());
	}

	public String getDefaultEntryName() {
		return Native.UniqueValueSymbolAssignerGetDefaultLabel(getHandle());
	}

	public void setDefaultEntryName(String label) {
		Native.UniqueValueSymbolAssignerSetDefaultLabel(getHandle(), label);
	}

	/**
	 * Returns the count of fields whose values are used to associate specific
	 * symbols.
	 */
	public int getFieldNamesCount() {
		return Native.UniqueValueSymbolAssignerGetFieldNamesCount(getHandle());
	}

	public String getFieldName(int index) {
		return Native.UniqueValueSymbolAssignerGetFieldName(getHandle(), index);
	}

	/**
	 * Adds another field by name whose values are used to associate specific
	 * symbols.
	 * 
	 * @param fieldName
	 *            a name of the field.
	 */
	public void addFieldName(String fieldName) {
		Native.UniqueValueSymbolAssignerAddFieldName(getHandle(), fieldName);
	}

	/**
	 * Sets the field whose values are used to associate specific symbols.
	 * 
	 * @param fieldName
	 *            a name of the field.
	 */
	public void setFieldName(String fieldName) {
		Native.UniqueValueSymbolAssignerSetFieldName(getHandle(), fieldName);
	}

	/**
	 * Sets fields whose values are used to associate specific symbols.
	 * 
	 * @param fieldNames
	 *            field name collection.
	 */
	public void setFieldNames(String[] fieldNames) {
		Native.UniqueValueSymbolAssignerSetFieldNames(getHandle(), fieldNames);
	}

	public int getEntryCount() {
		return Native.UniqueValueSymbolAssignerGetValueEntryCount(getHandle());
	}

	/**
	 * Adds an entry with a label and a symbol. Its values are attached separately with
	 * addEntryValue.
	 */
	public void addEntry(String label, Symbol symbol) {
		Native.UniqueValueSymbolAssignerAddEntry(getHandle(), label, symbol.getHandle());
	}

	public void removeEntry(int index) {
		Native.UniqueValueSymbolAssignerRemoveEntry(getHandle(), index);
	}

	public String getEntryName(int index) {
		return Native.UniqueValueSymbolAssignerGetEntryName(getHandle(), index);
	}

	public void setEntryName(int index, String label) {
		Native.UniqueValueSymbolAssignerSetItemLabel(getHandle(), index, label);
	}

	public Symbol getEntrySymbol(int index) {
		long handle = Native.UniqueValueSymbolAssignerGetValueEntrySymbol(getHandle(), index);
		if (handle != 0) {
			return Symbol.create(handle);
		}
		return null;
	}

	public void setEntrySymbol(int index, Symbol symbol) {
		Native.UniqueValueSymbolAssignerSetItemSymbol(getHandle(), index, symbol.getHandle());
	}

	/**
	 * One slot per entry, in entry order. A slot is null when the native side returns a zero
	 * symbol handle for that entry.
	 */
	public Symbol[] getAllSymbols() {
		int len = getEntryCount();
		Symbol[] symbols = new Symbol[len];
		for (int i = 0; i < len; i++) {
			symbols[i] = getEntrySymbol(i);
		}
		return symbols;
	}

	/**
	 * idx selects an entry, fieldIdx a field in the order of getFieldName, and valueIdx one of
	 * that field's values.
	 */
	public int getEntryValueCount(int idx, int fieldIdx) {
		return Native.UniqueValueSymbolAssignerGetEntryValueCount(getHandle(), idx, fieldIdx);
	}

	public Object getEntryValue(int idx) {
		return Native.UniqueValueSymbolAssignerGetEntryValue(getHandle(), idx);
	}

	public Object getEntryValue(int idx, int fieldIdx, int valueIdx) {
		return Native.UniqueValueSymbolAssignerGetEntryValueByIndex(getHandle(), idx,
				fieldIdx, valueIdx);
	}

	public void addEntryValue(int idx, int fieldIdx, Object value) {
		Native.UniqueValueSymbolAssignerAddEntryValue(getHandle(), idx, fieldIdx, value);
	}

	public void clearEntryValues(int idx) {
		Native.UniqueValueSymbolAssignerClearEntryValues(getHandle(), idx);
	}

	/**
	 * 返回要素渲染图例。
	 *
	 * @param types 要素类型
	 */
	@Override
	public FeatureLegend getLegendInfo(Geometry.Type types) {
		return new FeatureLegend(this, types);
	}

}
