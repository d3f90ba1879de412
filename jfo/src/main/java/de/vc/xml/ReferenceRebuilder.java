package de.vc.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Replaces reserved ids in the configured attributes of a node tree with newly mapped ids.
 */
public class ReferenceRebuilder
  {
  private ArrayList<String> attributes = new ArrayList<String>();
  private HashMap<String,Set<String>> attr2exclusions = new HashMap<String,Set<String>>();
  /**
   * Shared by all instances and seeded with the current time, so each generated id is unique
   * within the process. For example, a seed of 1000 yields "rf1000" and then "rf1001".
   */
  private static long idCounter  = System.currentTimeMillis();
  private HashMap<String,String> reserved2newId = new HashMap<String,String>();

  public ReferenceRebuilder()
    {
    }

  public void addAttribute(String name)
    {
    attributes.add(name);
    }

  public void addExcludedAttributeValue( String attribute, String value )
    {
    if( !attr2exclusions.containsKey(attribute))
      {
      attr2exclusions.put(attribute, new HashSet<String>() );
      }
    attr2exclusions.get(attribute).add(value);
    }

  /**
   * Creates a generated mapping for every not yet mapped id found in the node and its descendants.
   *
   * @param node the root of the tree to scan, may be null
   */
  public void addAutoMapping( Node node )
    {
    if(node==null)
      {
      return;
      }
    for( int i=0; i < attributes.size(); i++ )
      {
      String id = node.getAttrAsString(attributes.get(i));
      // An id that is already mapped, explicitly or earlier in the scan, keeps its mapping.
      // Repeated ids in the tree therefore share one generated id.
      if( id != null && ! isMapped(id) )
        {
        addAutoMapping(id);
        }
      }

    if(node.isEmpty())
      {
      return;
      }
    Iterator<?> it = node.getElements().iterator();
    while( it.hasNext() )
      {
      Object next = it.next();
      if( next instanceof Node )
        {
        addAutoMapping((Node)next);
        }
      }
    }

  public void addAutoMapping(String reservedId)
    {
    addMapping(reservedId,null);
    }

  public void addMapping( String reserveredId, String newId )
    {
    // A null new id means a generated one is used.
    if( newId == null )
      {
      newId = "rf"+(idCounter++);
      }
    // A second mapping for the same reserved id replaces the first.
    reserved2newId.put(reserveredId, newId);
    }

  public boolean isMapped( String id )
    {
    return reserved2newId.containsKey(id);
    }

  public String getMappedId( String reserveredId )
    {
    return reserved2newId.get(reserveredId);
    }

  /**
   * Replaces mapped ids in the node and its descendants, skipping excluded attribute values.
   *
   * @param node the root of the tree to rewrite
   */
  public void rebuild(Node node)
    {
    for( int i=0; i < attributes.size(); i++ )
      {
      String attr  = attributes.get(i);
      String id    = node.getAttrAsString(attr);
      // Exclusions apply per attribute. A value excluded for one attribute is still replaced in
      // the others.
      boolean wasExcluded =  attr2exclusions.containsKey(attr) && attr2exclusions.get(attr).contains(id);
      if( id != null && !wasExcluded  )
        {
        String newId = reserved2newId.get(id);
        // Ids without a mapping are left unchanged.
        if( newId != null )
          {
          node.setAttribute( attr, newId );
          }
        }
      }
    if(node.isEmpty())
      {
      return;
      }
    Iterator<?> it = node.getElements().iterator();
    while( it.hasNext() )
      {
      Object next = it.next();
      if( next instanceof Node )
        {
        rebuild((Node)next);
        }
      }
    }

  public void rebuild(Node[] nodes)
    {
    for( int i=0; i < nodes.length; i++ )
      {
      rebuild(nodes[i]);
      }
    }

  }
