package com.torbetia.alexandrov.fb2;

/*
*
* <xs:complexType name="tds">
*	<xs:choice maxOccurs="unbounded">
*		<xs:group ref="stylelinkers"/>
*		<xs:element name="strong" type="styleType" minOccurs="0"/>
*	</xs:choice>
* </xs:complexType>
* <xs:complexType name="th">
*	<xs:complexContent>
*		<xs:extension base="tds">
*			<xs:attribute name="align" type="threverttypes" use="optional"/>
*			<xs:attribute name="valign" type="verttypes" use="optional"/>
*			<xs:attribute name="colspan" type="xs:int" use="optional"/>
*			<xs:attribute name="rowspan" type="xs:int" use="optional"/>
*		</xs:extension>
*	</xs:complexContent>
* </xs:complexType>
* <xs:complexType name="td">
*	<xs:complexContent>
*		<xs:extension base="tds">
*			<xs:attribute name="align" type="threverttypes" use="optional"/>
*			<xs:attribute name="valign" type="verttypes" use="optional"/>
*			<xs:attribute name="colspan" type="xs:int" use="optional"/>
*			<xs:attribute name="rowspan" type="xs:int" use="optional"/>
*		</xs:extension>
*	</xs:complexContent>
* </xs:complexType>
* <xs:complexType name="table">
*		<xs:group ref="flow" minOccurs="0" maxOccurs="unbounded"/>
*		<xs:element name="tr" minOccurs="1" maxOccurs="unbounded">
*	<xs:complexType>
*		<xs:sequence>
*			<xs:choice minOccurs="0" maxOccurs="unbounded">
*				<xs:element name="td" type="td"/>
*					<xs:element name="th" type="th"/>
*			</xs:choice>
*		</xs:sequence>
*	</xs:complexType>
* </xs:element>
*  <xs:attribute name="id" type="xs:ID" use="optional"/>
*  <xs:attribute name="style" type="xs:string" use="optional"/>
* <xs:attribute name="lang" type="xs:language" use="optional"/>
* </xs:complexType>
**/

public class Table extends Element
{
}
