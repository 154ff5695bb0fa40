<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.2" tiledversion="1.2.4" name="placeholder" tilewidth="64" tileheight="64" spacing="2" margin="1" tilecount="5" columns="5">
 <image source="tileset.png" width="330" height="66"/>
 <tile id="1">
  <properties>
   <property name="collision" value="true"/>
   <property name="radius" value="0.5"/>
   <property name="x" value="0.5"/>
   <property name="y" value="0.5"/>
  </properties>
 </tile>
 <tile id="2">
  <animation>
   <frame tileid="2" duration="800"/>
   <frame tileid="3" duration="200"/>
  </animation>
 </tile>
</tileset>
