/*
 * Keeps professions keyed by Id in insertion order, for lookup by Id or by list position;
 * setProfessions must run before any getter, since the map starts null.
 */
package pt.staples.app.models;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class ProfessionList {
    public long timeStamp;
	/**using linkedhashmap for item's ordering */
	public LinkedHashMap<Integer, Profession> professionsMap;

	public void setProfessions(List<Profession> list) {
		professionsMap = new LinkedHashMap<Integer, Profession>(list.size());
		for (Profession profession : list) {
			// A repeated Id replaces the earlier profession but keeps its first position.
			professionsMap.put(profession.Id, profession);
		}

	}

	public Collection<Profession> getProfessions() {
		return professionsMap.values();
	}

	public Profession getProfessionByPosition(int position) {
		return (Profession) professionsMap.values().toArray()[position];
	}
	
	public Profession getProfessionById(int id) {
		return professionsMap.get(id);
	}

}
