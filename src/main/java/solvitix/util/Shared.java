/*
 * Helps forms add a field that picks one object of a pool. For each environment, pool and field
 * label it builds, once, a content model, a title-sorted list, the same list with a leading null
 * entry, and a chooser window proxy. These are kept in a static cache, and addChoiceField wires
 * them into a form field.
 */
package solvitix.util;

import java.util.HashMap;
import java.util.Map;

import solvitix.gui.GenericComponents;
import solvitix.project.PalioEnvironment;

import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.WindowPopupManager;

import torn.dynamic.Factory;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.swing.SwingModels;

/**
 * Elementy wspoldzielone przez formularze EO.
 */
public class Shared
{
	/**
	 * Lista i okno wyboru obiektow jednego poola; tworzone raz na srodowisko.
	 */
	private static final class Choice
	{
		ObjectContentModel<OmeaObjectId> content;
		ObjectListModel<OmeaObjectId> list;
		ObjectListModel<OmeaObjectId> listWithNull;
		WindowPopupProxy popup;
	}

	/**
	 * Keyed first by environment, then by pool and label; shared by every form, so it is read and
	 * filled only inside the synchronized choice method.
	 */
	private static final Map<PalioEnvironment, Map<String, Choice>> choices = new HashMap<>();

	private static synchronized Choice choice( final PalioEnvironment env, final String pool, final String label )
	{
		// Two fields over pool pages labelled Page and Parent get two entries, each with its own
		// window title; a later field with the same pool and label reuses the first entry.
		Map<String, Choice> byPool = choices.computeIfAbsent( env, e -> new HashMap<>() );
		Choice choice = byPool.get( pool + "/" + label ); // the chooser window keeps the title of its field
		if( choice == null )
		{
			choice = new Choice();
			OmeaObjectSetModel items = env.all( pool );
			choice.content = env.createDefaultContent( items, false );
			choice.list = Lists.set( items,
				choice.content.<String>extractSlot("title"), Comparators.default_ascending );
			// A single null item placed before the sorted list lets an optional field be left
			// empty.
			choice.listWithNull = Lists.compound( Lists.singleton( (OmeaObjectId)null ), choice.list );
			// The chooser window is made by this factory and titled with the field's label.
			choice.popup = WindowPopupManager.reuseOneWindow( new Factory()
			{
				public Object createObject()
				{
					return new GenericSelectionFrame(
						GenericComponents.createDefaultListSelector( env, env.all( pool ), false ), label );
				}
			});
			byPool.put( pool + "/" + label, choice );
		}
		return choice;
	}

	/**
	 * Dodaje do formularza pole wyboru obiektu z poola (lista rozwijana i przycisk okna wyboru).
	 * Gdy pole moze byc puste, pierwsza pozycja listy to null.
	 */
	public static void addChoiceField( PalioEnvironment env, StandardForm form, String fieldId, String label,
		String pool, boolean notNull )
	{
		Choice choice = choice( env, pool, label );
		FormUtils.addChoiceField(
			form, fieldId, label, notNull,
			SwingModels.createList( notNull ? choice.list : choice.listWithNull, choice.content ),
			FormUtils.createChoiceButton( form, fieldId, choice.popup )
		);
		form.setRendererForField( fieldId, env.listCellRenderer() );
	}
}
