/*
 * Holds an alias and a type as an immutable pair, with equality, hashing and ordering that all
 * accept null fields, so it can serve as a hash key or be sorted.
 */
package com.torbetia.alexandrov.opds;

class RelationAlias implements Comparable<RelationAlias>{
	
	final String Alias;
	final String Type;
	
	RelationAlias(String alias, String type) {
		Alias = alias;
		Type = type;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RelationAlias))
			return false;
		RelationAlias a2 = (RelationAlias)o;
		return ((this.Alias == null ? a2.Alias == null : this.Alias.equals(a2.Alias))
				&& (this.Type == null ? a2.Type == null : this.Type.equals(a2.Type)));
	}
	
	@Override
	public int hashCode() {
		// A null field counts as 0, and the sum agrees with equals: equal pairs always give equal
		// hashes.
		int a = (Alias == null) ? 0 : Alias.hashCode();
		int t = (Type == null) ? 0 : Type.hashCode();
		return a + t;
	}

	@Override
	public int compareTo(RelationAlias a2) {
		// Alias is compared first and type only breaks ties, with null sorting before any string;
		// for example (null, "x") comes before ("a", null).
		if (Alias == a2.Alias || (Alias != null && Alias.equals(a2.Alias))) {
			if (Type == a2.Type) {
				return 0;
			} else if (Type == null) {
				return -1;
			} else if (a2.Type == null) {
				return 1;
			} else {
				return Type.compareTo(a2.Type);
			}
		} else if (Alias == null) {
			return -1;
		} else if (a2.Alias == null) {
			return 1;
		}
		
		return Alias.compareTo(a2.Alias);
	}

	@Override
	public String toString() {
		return "Alias(" + Alias + "; " + Type + ")";
	}
	
	
}
