/*
 * Orders CategroyEntity objects by getNum in descending order, so larger numbers sort first and
 * equal numbers compare as 0.
 */
package com.zenvotra.estudent.bean;

import java.util.Comparator;

public class CategroyCompetorEntity implements Comparator<CategroyEntity>{

	@Override
	public int compare(CategroyEntity lhs, CategroyEntity rhs) {
		if(lhs.getNum() == rhs.getNum()){
			return 0;
		}
		else if(lhs.getNum() > rhs.getNum()){
			return -1;
		}
		else{
			return 1;
		}
	}
}
