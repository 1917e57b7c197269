package com.welvodex.android.cdac.managedobjectstorage;

import java.io.Serializable;

/**
 * Base class of the entities CDICStorage stores. An entity names its stored fields in a public
 * static registerProperties(EntityDescription) method.
 */
public class ManagedObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
