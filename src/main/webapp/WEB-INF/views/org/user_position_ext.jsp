<%-- The org part of the host's user page (UserPositionExtension): included inside the user form. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<script src="${ctx}/resources/org/org.js"></script>
<table>
    <tr>
        <td><spring:message code="org.extension.default_position"/></td>
        <td>
            <select name="defaultPosition">
                <option value=""></option>
                <c:forEach items="${defaultPositions}" var="p">
                    <option value="${p.id}" ${p.id == defaultPosition.id ? 'selected' : ''}><c:out value="${levels[p.level].title}: ${p.title}"/></option>
                </c:forEach>
            </select>
            <spring:message code="org.extension.default_position_deputy"/>
        </td>
    </tr>
    <tr>
        <td><spring:message code="org.extension.default_deputy_for_all_roles"/></td>
        <td><input type="checkbox" name="defaultDeputyForAllRoles" ${defaultDeputyForAllRoles ? 'checked' : ''}/></td>
    </tr>
</table>
<h3><spring:message code="org.extension.positions"/></h3>
<table id="orgUserPositions">
    <tr>
        <th><spring:message code="org.extension.position"/></th>
        <th><spring:message code="org.extension.deputy"/></th>
    </tr>
    <c:forEach items="${userPositions}" var="up" varStatus="s">
        <c:set var="row" value="${s.index}"/>
        <%@ include file="user_position_row.jspf" %>
    </c:forEach>
    <c:forEach begin="1" end="3" varStatus="s">
        <c:set var="row" value="new${s.index}"/>
        <%@ include file="user_position_row.jspf" %>
    </c:forEach>
</table>
<script>
    // each row posts userPositions as "<positionId>_<deputyUserId>"
    document.getElementById('orgUserPositions').closest('form').addEventListener('submit', function () {
        document.querySelectorAll('#orgUserPositions tr[data-row]').forEach(function (tr) {
            var position = tr.querySelector('select').value;
            var bundle = tr.querySelector('input[name=userPositions]');
            bundle.value = position + '_' + document.getElementById('orgDeputy' + tr.dataset.row).value;
            bundle.disabled = !position;
        });
    });
</script>
<c:if test="${not empty deputyPositions}">
    <h3><spring:message code="org.extension.deputy_positions"/></h3>
    <ul>
        <c:forEach items="${deputyPositions}" var="up">
            <li><c:out value="${up.position.title}"/> (<spring:message code="org.extension.instead_of"/> <c:out value="${up.deputy.nameLF}"/>, ${up.period.from} - ${up.period.to})</li>
        </c:forEach>
    </ul>
</c:if>
<c:forEach items="${['leaders', 'subordinatesAll', 'subordinatesPrimary']}" var="list">
    <h3><spring:message code="org.extension.${list}"/></h3>
    <ul>
        <c:forEach items="${requestScope[list]}" var="u"><li><c:out value="${u.nameLF}"/></li></c:forEach>
    </ul>
</c:forEach>
