/*
 * Each constant's spelling is used as the link key itself, so renaming one changes the key.
 */
package com.garnolin.api.endpoints;

/**
 * Names of the endpoints a resource links to in its "Uris" object, spelled as the API spells
 * them, so name() and toString() give the wire key.
 */
public enum EndpointNames
{
    Folder,
    FolderByID,
    HighlightImage,
    UnlockAlbum,
    UnlockFolder,
    BioImage
}
